// Stand-in for the Kiip rewards SDK (not served by any registry): a reward moment; the stand-in
// never has one.
package me.kiip.sdk;

public final class Poptart {
    private Poptart() {}
}
