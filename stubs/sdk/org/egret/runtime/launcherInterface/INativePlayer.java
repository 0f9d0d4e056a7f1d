// Stand-in for the Egret runtime's INativePlayer: only the callback type that the app registers.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /**
     * A native function the game's script can call by name, with one text argument.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
