// Stand-in for the Velocity API.
package com.velocitypowered.api.command;

public interface CommandManager {
    void register(String alias, SimpleCommand command, String... otherAliases);
}
