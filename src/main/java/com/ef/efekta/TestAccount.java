package com.ef.efekta;

/**
 * A debug login offered by the account menu; the list shows its username.
 */
final class TestAccount {
	final String username;
	final String password;

	TestAccount(LoginActivity activity, String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public String toString() {
		// The list shows this value, so accounts sharing a username look alike.
		return username;
	}
}
