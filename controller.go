package RalsaLix

import (
	"fmt"
	"io"
	"log"
	"maps"
	"net"
	"net/url"
	"os"
	"path/filepath"
	"strings"
	"sync"

	"RalsaLix/stubs/dnstt"
	pt "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/goptlib"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/lyrebird/transports"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/lyrebird/transports/base"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/ptutil/safelog"
	sf "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/snowflake/v2/client/lib"
	sfproxy "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/snowflake/v2/common/proxy"
	"golang.org/x/net/proxy"
)

// Controller runs pluggable transports by name, each behind a SOCKS5 listener on 127.0.0.1.
type Controller struct {
	SnowflakeIceServers   string
	SnowflakeBrokerUrl    string
	SnowflakeFrontDomains string
	SnowflakeAmpCacheUrl  string
	SnowflakeSqsUrl       string
	SnowflakeSqsCreds     string
	SnowflakeMaxPeers     int

	stateDir string
	proxyURL string
	events   OnTransportEvents
	mu       sync.Mutex
	running  map[string]*listener
}

// listener is one running transport: its SOCKS listener and the connections it relays.
type listener struct {
	ln    *pt.SocksListener
	mu    sync.Mutex
	conns map[net.Conn]bool
}

// NewController keeps its settings; with enableLogging the log goes to stateDir/LogFileName,
// with addresses scrubbed unless unsafeLogging.
func NewController(stateDir string, enableLogging, unsafeLogging bool, proxyURL string, eventsListener OnTransportEvents) *Controller {
	var w io.Writer = io.Discard
	if enableLogging {
		os.MkdirAll(stateDir, 0700)
		if f, err := os.OpenFile(filepath.Join(stateDir, LogFileName), os.O_CREATE|os.O_APPEND|os.O_WRONLY, 0600); err == nil {
			w = f
			if !unsafeLogging {
				w = &safelog.LogScrubber{Output: f}
			}
		}
	}
	log.SetOutput(w)
	return &Controller{stateDir: stateDir, proxyURL: proxyURL, events: eventsListener, running: map[string]*listener{}}
}

func (c *Controller) StateDir() string { return c.stateDir }

func (c *Controller) get(name string) *listener {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.running[name]
}

// Port is the SOCKS port of the running transport, or 0.
func (c *Controller) Port(name string) int {
	if l := c.get(name); l != nil {
		return l.ln.Addr().(*net.TCPAddr).Port
	}
	return 0
}

// LocalAddress is "127.0.0.1:port" of the running transport, or "".
func (c *Controller) LocalAddress(name string) string {
	if l := c.get(name); l != nil {
		return l.ln.Addr().String()
	}
	return ""
}

func splitList(s string) []string {
	if s == "" {
		return nil
	}
	return strings.Split(s, ",")
}

// lyrebirdInit registers lyrebird's transports, once.
var lyrebirdInit = transports.Init()

// dialer returns what connects one SOCKS request through the named transport; arg holds default
// bridge arguments (k=v;k=v) for the keys that a request lacks.
func (c *Controller) dialer(name, arg string) (func(*pt.SocksRequest) (net.Conn, error), error) {
	var u *url.URL
	if c.proxyURL != "" {
		var err error
		if u, err = url.Parse(c.proxyURL); err != nil {
			return nil, err
		}
	}
	if name == Snowflake {
		config := sf.ClientConfig{BrokerURL: c.SnowflakeBrokerUrl, AmpCacheURL: c.SnowflakeAmpCacheUrl,
			SQSQueueURL: c.SnowflakeSqsUrl, SQSCredsStr: c.SnowflakeSqsCreds, Max: c.SnowflakeMaxPeers,
			FrontDomains: splitList(c.SnowflakeFrontDomains), ICEAddresses: splitList(c.SnowflakeIceServers),
			CommunicationProxy: u}
		if u != nil {
			if err := sfproxy.CheckProxyProtocolSupport(u); err != nil {
				return nil, err
			}
		}
		t, err := sf.NewSnowflakeClient(config)
		if err != nil {
			return nil, err
		}
		return func(*pt.SocksRequest) (net.Conn, error) { return t.Dial() }, nil
	}
	if lyrebirdInit != nil {
		return nil, lyrebirdInit
	}
	t := transports.Get(name)
	if name == Dnstt {
		t = dnstt.Transport{}
	}
	if t == nil {
		return nil, fmt.Errorf("unknown transport %q", name)
	}
	f, err := t.ClientFactory(c.stateDir)
	if err != nil {
		return nil, err
	}
	dialFn := base.DialFunc(net.Dial)
	if u != nil {
		d, err := proxy.FromURL(u, proxy.Direct)
		if err != nil {
			return nil, err
		}
		dialFn = d.Dial
	}
	defaults := pt.Args{}
	for _, kv := range strings.Split(arg, ";") {
		if k, v, ok := strings.Cut(kv, "="); ok {
			defaults.Add(k, v)
		}
	}
	return func(req *pt.SocksRequest) (net.Conn, error) {
		args := maps.Clone(defaults)
		maps.Copy(args, req.Args)
		parsed, err := f.ParseArgs(&args)
		if err != nil {
			return nil, err
		}
		return f.Dial("tcp", req.Target, dialFn, parsed)
	}, nil
}

// Start opens the named transport's SOCKS5 listener and returns once it listens.
func (c *Controller) Start(name, arg string) error {
	if c.get(name) != nil {
		return nil
	}
	dial, err := c.dialer(name, arg)
	if err != nil {
		return err
	}
	ln, err := pt.ListenSocks("tcp", "127.0.0.1:0")
	if err != nil {
		return err
	}
	l := &listener{ln: ln, conns: map[net.Conn]bool{}}
	c.mu.Lock()
	c.running[name] = l
	c.mu.Unlock()
	log.Printf("%s listening on %s", name, ln.Addr())
	go c.accept(name, l, dial)
	if c.events != nil {
		c.events.Connected(name)
	}
	return nil
}

func (c *Controller) accept(name string, l *listener, dial func(*pt.SocksRequest) (net.Conn, error)) {
	for {
		conn, err := l.ln.AcceptSocks()
		if err != nil {
			c.mu.Lock()
			if c.running[name] == l {
				delete(c.running, name)
			} else {
				err = nil // closed by Stop
			}
			c.mu.Unlock()
			log.Printf("%s stopped: %v", name, err)
			if c.events != nil {
				c.events.Stopped(name, err)
			}
			return
		}
		go c.relay(name, l, conn, dial)
	}
}

// track adds or removes a connection that Stop closes; it refuses one once Stop has run.
func (l *listener) track(conn net.Conn, add bool) bool {
	l.mu.Lock()
	defer l.mu.Unlock()
	if l.conns == nil {
		return false
	}
	if add {
		l.conns[conn] = true
	} else {
		delete(l.conns, conn)
	}
	return true
}

func (c *Controller) relay(name string, l *listener, conn *pt.SocksConn, dial func(*pt.SocksRequest) (net.Conn, error)) {
	defer conn.Close()
	if !l.track(conn, true) {
		return
	}
	defer l.track(conn, false)
	remote, err := dial(&conn.Req)
	if err != nil {
		conn.Reject()
		log.Printf("%s: %v", name, err)
		if c.events != nil {
			c.events.Error(name, err)
		}
		return
	}
	defer remote.Close()
	if !l.track(remote, true) {
		return
	}
	defer l.track(remote, false)
	if err := conn.Grant(nil); err != nil {
		return
	}
	done := make(chan bool, 1)
	go func() { io.Copy(remote, conn); done <- true }()
	go func() { io.Copy(conn, remote); done <- true }()
	<-done
}

// Stop closes the named transport's listener and its connections.
func (c *Controller) Stop(name string) {
	c.mu.Lock()
	l := c.running[name]
	delete(c.running, name)
	c.mu.Unlock()
	if l == nil {
		return
	}
	l.ln.Close()
	l.mu.Lock()
	for conn := range l.conns {
		conn.Close()
	}
	l.conns = nil
	l.mu.Unlock()
}
