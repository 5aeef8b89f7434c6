package com.bellalin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.bellalin.AppTestBase;
import com.bellalin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunOpensSignUp() {
		next(launch(), SignUpActivity.class);
	}

	@Test
	public void savedCredentialsSignInAndOpenWelcome() throws Exception {
		createAccount("ann@mail.test", "secret", "NH000001");
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("Email", "ann@mail.test").putString("Password", "secret").putBoolean("logged_in_before", true).commit();

		WelcomeActivity welcome = next(launch(), WelcomeActivity.class);
		assertEquals("Welcome to Bellalin", ((TextView) welcome.findViewById(R.id.tvWelcome)).getText().toString());
	}

	@Test
	public void returningUserWithoutCredentialsOpensLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putBoolean("logged_in_before", true).commit();
		next(launch(), LoginActivity.class);
	}
}
