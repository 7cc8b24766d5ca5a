/*
 * Enumerates the app's five phases, from LOADING through READY to BLOCKED.
 */
package cz.ixvotor.hronovskolive.ui

enum class Phase { LOADING, RULES, PROFILE, READY, BLOCKED }
