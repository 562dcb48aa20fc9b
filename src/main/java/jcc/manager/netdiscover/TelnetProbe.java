package jcc.manager.netdiscover;

/**
 * Plain data holder for a product's Telnet service; no create method in DiscoverProbe sets it.
 */
class TelnetProbe {
}
