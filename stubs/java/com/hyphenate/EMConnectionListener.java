/* Stand-in for the Hyphenate (EaseMob) IM SDK: told when the IM connection comes and goes. */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
