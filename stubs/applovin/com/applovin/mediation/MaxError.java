/*
 * Stand-in for the AppLovin ad SDK, an ad service that is not rebuilt here: only the members this app calls.
 * It serves no ads: initialisation answers at once, and every load fails, so the app's no-ad paths run.
 */
package com.applovin.mediation;

public interface MaxError {
}
