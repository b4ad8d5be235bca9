/*
 * Holds three gc.a_2 and eight b9.e_2 references with no logic of its own; each stays null until
 * something assigns it.
 */
package app.services;

import b9.e_2;

public final class ServiceHolder {
    public gc.a_2 keyStore;
    public gc.a_2 keyFetcher;
    public gc.a_2 tokenStore;
    public e_2 loader;
    public e_2 config;
    public e_2 session;
    public e_2 sessionGuard;
    public e_2 clock;
    public e_2 reader;
    public e_2 writer;
    public e_2 listener;
}
