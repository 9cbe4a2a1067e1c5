/*
 * Maps each achievement name to a fixed identifier string through a switch; a name with no case
 * reaches the default branch, and a null argument throws NullPointerException when the switch
 * runs.
 */
package com.miriro.orixo;

import com.miriro.orixo.utils.services.PlatformServices;

public class Properties {
	static String achievementIdentifierResolver(PlatformServices.AchievementName achievementName) {
		switch (achievementName) {
			case INTRODUCTION:
				return "CgkImbPmkYAdEAIQAQ";
			case NOVICE:
				return "CgkImbPmkYAdEAIQAg";
			case INTERMEDIATE:
				return "CgkImbPmkYAdEAIQAw";
			case ADVANCED:
				return "CgkImbPmkYAdEAIQBA";
			case EXPERT:
				return "CgkImbPmkYAdEAIQBQ";
			case MASTER:
				return "CgkImbPmkYAdEAIQDQ";
			case LEGENDARY:
				return "CgkImbPmkYAdEAIQDg";
			default:
				return "";
		}
	}
}
