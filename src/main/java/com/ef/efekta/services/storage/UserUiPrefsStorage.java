/*
 * Stores flags for whether the first and second activity instructions and the Adobe instructions
 * were seen, and whether the Adobe instructions should stay hidden.
 */
package com.ef.efekta.services.storage;

public interface UserUiPrefsStorage {
	boolean hasSeenFirstActivityInstructionsBefore();
	boolean hasSeenSecondActivityInstructionsBefore();
	boolean hasSeenAdobeInstructionsBefore();
	boolean notShowAdobeInstructionsAgain();
	void setNotShowAdobeInstrAgain(boolean noShowAdobeInstructionsAgain);
	void setHasSeenFirstActivityInstructionsBefore(boolean seenBefore);
	void setHasSeenSecondActivityInstructionsBefore(boolean seenBefore);
	void setHasSeenAdobeInstructionsBefore(boolean seenBefore);
}
