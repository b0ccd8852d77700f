/*
 * The callbacks for when a relogin is needed and when it has happened.
 */
package de.obnebex.listener;

public interface OnReloginListener {
    void onReloginNecessary(Class requestClass);
    void reloginHappened();
}
