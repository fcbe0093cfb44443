// A stand-in for lyrebird; see README.md.
module gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/lyrebird

go 1.26.8

require gitlab.torproject.org/tpo/anti-censorship/pluggable-transports/goptlib v1.6.0
