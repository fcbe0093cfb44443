// Package base is a stand-in for lyrebird's transports/base, which can't be had here: only the
// types that RalsaLix's controller calls, in lyrebird's signatures.
package base

import (
	"net"

	pt "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/goptlib"
)

type DialFunc func(string, string) (net.Conn, error)

type Transport interface {
	ClientFactory(stateDir string) (ClientFactory, error)
}

type ClientFactory interface {
	ParseArgs(args *pt.Args) (interface{}, error)
	Dial(network, address string, dialFn DialFunc, args interface{}) (net.Conn, error)
}
