// Stand-in for the Velocity API.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

public interface ServerConnectedEvent {
    Player getPlayer();
}
