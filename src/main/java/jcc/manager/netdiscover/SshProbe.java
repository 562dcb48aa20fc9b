/*
 * Plain holder of a version, a username and a password, all null until set.
 */
package jcc.manager.netdiscover;

class SshProbe {
    public String version;
    public String authUsername;
    public String authPassword;
}
