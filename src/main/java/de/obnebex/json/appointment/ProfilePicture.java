package de.obnebex.json.appointment;

/**
 * Part of a servicer as the backend sends it; the app reads none of its members.
 */
public class ProfilePicture {
}
