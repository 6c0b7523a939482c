package com.cytario.forms;

/**
 * The user whose credentials ClientInformation encodes.
 */
public class User {

	public String username;

	public String token;

	public User(String username, String token) {
		this.username = username;
		this.token = token;
	}
}
