/*
 * Shared string constants, one per screen, so every screen that sends the same view uses one
 * spelling.
 */
package br.org.drarodor.protesteagora.utils;

/**
 * Names of the analytics views that the screens send.
 */
public class ComScoreConstants {
	public static final String NEW_COMPLAINT = "new_complaint";
	public static final String ALL_COMPLAINTS = "all_complaints";
	public static final String OUR_ACTIONS = "our_actions";
	public static final String LAWYERS = "lawyers";
	public static final String FIRST_HELP = "first_help";
	public static final String MY_ACTIVITIES = "my_activities";
	/**
	 * This constant's name ends in _VIEW, but its value is plain "get_help".
	 */
	public static final String GET_HELP_VIEW = "get_help";
}
