package RalsaLix

import (
	"log"
	"sync"
	"time"

	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/snowflake/v2/common/covertdtls"
	"gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/snowflake/v2/common/event"
	sfp "gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/snowflake/v2/proxy/lib"
)

// SnowflakeProxy runs a Snowflake proxy with these settings; intervals are in nanoseconds and
// a zero value leaves the library's default.
type SnowflakeProxy struct {
	Capacity                   int
	BrokerUrl                  string
	RelayUrl                   string
	EphemeralMinPort           int
	EphemeralMaxPort           int
	StunServer                 string
	NatProbeUrl                string
	NATTypeMeasurementInterval int64
	PollInterval               int64
	ClientEvents               SnowflakeClientEvents
	ProxyTypeIdentifier        string
	SummaryInterval            int64
	CovertDTLSConfig           string

	mu  sync.Mutex
	run *proxyRun
}

// proxyRun is one started proxy; it passes the library's events to ClientEvents while current.
type proxyRun struct {
	p             *SnowflakeProxy
	sp            *sfp.SnowflakeProxy
	ready, done   chan struct{}
	once          sync.Once
	nat           string
	lastConnected time.Time
}

func (p *SnowflakeProxy) IsRunning() bool {
	p.mu.Lock()
	defer p.mu.Unlock()
	return p.run != nil
}

// Start runs the proxy in the background.
func (p *SnowflakeProxy) Start() {
	p.mu.Lock()
	defer p.mu.Unlock()
	if p.run != nil {
		return
	}
	sp := &sfp.SnowflakeProxy{Capacity: uint(p.Capacity), BrokerURL: p.BrokerUrl, RelayURL: p.RelayUrl,
		EphemeralMinPort: uint16(p.EphemeralMinPort), EphemeralMaxPort: uint16(p.EphemeralMaxPort),
		STUNURL: p.StunServer, NATProbeURL: p.NatProbeUrl, ProxyType: p.ProxyTypeIdentifier,
		NATTypeMeasurementInterval: time.Duration(p.NATTypeMeasurementInterval),
		PollInterval:               time.Duration(p.PollInterval), SummaryInterval: time.Duration(p.SummaryInterval),
		CovertDTLSConfig: covertdtls.ParseConfigString(p.CovertDTLSConfig), EventDispatcher: event.NewSnowflakeEventDispatcher(),
		RelayDomainNamePattern: "snowflake.torproject.net$"} // the proxy command's default; the library has none
	r := &proxyRun{p: p, sp: sp, ready: make(chan struct{}), done: make(chan struct{}), nat: NATUnknown}
	sp.EventDispatcher.AddSnowflakeEventListener(r)
	p.run = r
	go func() {
		if err := sp.Start(); err != nil {
			log.Printf("snowflake proxy: %v", err)
		}
		p.mu.Lock()
		if p.run == r {
			p.run = nil
		}
		p.mu.Unlock()
		close(r.done)
	}()
}

// Stop ends the proxy; the library can only be stopped once its Start has set up.
func (p *SnowflakeProxy) Stop() {
	p.mu.Lock()
	r := p.run
	p.run = nil
	p.mu.Unlock()
	if r != nil {
		go func() {
			select {
			case <-r.ready:
				r.sp.Stop()
			case <-r.done:
			}
		}()
	}
}

func (r *proxyRun) OnNewSnowflakeEvent(e event.SnowflakeEvent) {
	r.p.mu.Lock() // the library sends events from several goroutines
	switch e := e.(type) {
	case event.EventOnCurrentNATTypeDetermined:
		r.once.Do(func() { close(r.ready) }) // sent after the library's Start has set up
		r.nat = e.CurNATType
	case event.EventOnProxyClientConnected:
		r.lastConnected = time.Now()
	}
	l, nat, lastConnected := r.p.ClientEvents, r.nat, r.lastConnected
	current := r.p.run == r
	r.p.mu.Unlock()
	if l == nil || !current {
		return
	}
	switch e := e.(type) {
	case event.EventOnCurrentNATTypeDetermined:
		l.NatTypeUpdated(e.CurNATType)
	case event.EventOnProxyClientConnected:
		l.Connected()
	case event.EventOnProxyConnectionFailed:
		l.ConnectionFailed()
	case event.EventOnProxyConnectionOver:
		l.Disconnected(r.sp.RelayURL)
	case event.EventOnProxyStats:
		var since time.Duration
		if !lastConnected.IsZero() {
			since = time.Since(lastConnected)
		}
		l.Stats(e.ConnectionCount+int(e.FailedConnectionCount), e.ConnectionCount, int(e.FailedConnectionCount), 0,
			r.sp.RelayURL, nat, int64(since))
	}
}
