// Package dnstt is a stand-in for a dnstt client transport, which no served Go module offers as a
// library. It checks the settings that dnstt's client takes, then connects to the target through
// the dial function and returns that connection as it is, with no DNS tunnel.
package dnstt

import (
	"errors"
	"fmt"
	"net"

	pt "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/goptlib"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/lyrebird/transports/base"
)

// Transport is the dnstt client transport, and its own client factory.
type Transport struct{}

func (Transport) ClientFactory(stateDir string) (base.ClientFactory, error) { return Transport{}, nil }

func (Transport) ParseArgs(args *pt.Args) (interface{}, error) {
	for _, key := range []string{"pubkey", "domain"} {
		if _, ok := args.Get(key); !ok {
			return nil, fmt.Errorf("missing argument '%s'", key)
		}
	}
	for _, key := range []string{"doh", "dot", "udp"} {
		if _, ok := args.Get(key); ok {
			return args, nil
		}
	}
	return nil, errors.New("missing argument: one of 'doh', 'dot' or 'udp'")
}

func (Transport) Dial(network, address string, dialFn base.DialFunc, args interface{}) (net.Conn, error) {
	return dialFn(network, address)
}
