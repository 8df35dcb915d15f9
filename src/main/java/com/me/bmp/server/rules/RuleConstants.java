/*
 * Base rule type codes; RuleCalculator maps each code to its fetcher class.
 */
package com.me.bmp.server.rules;

public interface RuleConstants {
	
	final int TIME_RULE_TYPE = 1;
 	final int URL_RULE_TYPE = 2;
 	final int FILE_TYPE_RULE_TYPE = 3;
 	final int FILE_SIZE_RULE_TYPE = 4;
}
