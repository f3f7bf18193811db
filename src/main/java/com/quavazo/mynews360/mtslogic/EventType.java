package com.quavazo.mynews360.mtslogic;

/**
 * Kind of a scheduled event: a game between two teams, or a meet of several teams (track,
 * swimming, cross country...).
 */
public enum EventType
{
	/**
	 * Game.getType always returns GAME.
	 */
	GAME,
	MEET
}
