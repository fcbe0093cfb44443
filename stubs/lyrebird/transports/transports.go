// Package transports is a stand-in for lyrebird's transports, which can't be had here. Each
// transport checks the bridge arguments that its bridge lines carry, then connects to the bridge
// through the dial function and returns that connection as it is, with no obfuscation.
package transports

import (
	"fmt"
	"net"

	pt "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/goptlib"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/lyrebird/transports/base"
)

// plain is a transport that requires these bridge arguments.
type plain []string

func (t plain) ClientFactory(stateDir string) (base.ClientFactory, error) { return t, nil }

func (t plain) ParseArgs(args *pt.Args) (interface{}, error) {
	for _, key := range t {
		if _, ok := args.Get(key); !ok {
			return nil, fmt.Errorf("missing argument '%s'", key)
		}
	}
	return args, nil
}

func (t plain) Dial(network, address string, dialFn base.DialFunc, args interface{}) (net.Conn, error) {
	return dialFn(network, address)
}

var registered map[string]base.Transport

// Init registers the transports.
func Init() error {
	registered = map[string]base.Transport{"obfs2": plain{}, "obfs3": plain{}, "obfs4": plain{"cert", "iat-mode"},
		"meek_lite": plain{"url"}, "webtunnel": plain{"url"}, "scramblesuit": plain{"password"}}
	return nil
}

// Get is the named transport, or nil if there is none.
func Get(name string) base.Transport { return registered[name] }
