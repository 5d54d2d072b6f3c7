// Stand-in for the Unity engine's player lifecycle listener: what the host activity hears from the player.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
