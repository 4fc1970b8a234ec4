package com.calralio.riims.util.timeout;

/**
 * Idle-logout callback: MyApplication's timer calls it once DELAY_TIME ms pass without user
 * interaction.
 */
public interface LogoutInterface {
    void LogoutSession();
}
