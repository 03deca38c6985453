package com.zalralix.widgets.ui.link;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public enum MeUrlLinkType {
	EMAIL {
		private static final int MAX_EMAIL_CHARS = 320;
		@Override
		public URL stringToUrl(final String address) {
			if (!address.contains("@")) {
				return null;
			}
			String tmp = address;
			if (!address.toLowerCase().startsWith("mailto:")) {
				tmp = "mailto:" + address;
			}
			// Words over 320 characters are rejected before the address is parsed.
			if (address.length() > MAX_EMAIL_CHARS) {
				return null;
			}
			try {
				final InternetAddress email = new InternetAddress(address);
				email.validate();
			}
			catch (AddressException e) {
				return null;
			}
			try {
				return new URL(tmp);
			}
			catch (MalformedURLException e) {
				return null;
			}
		}
	}, OTHER {
		@Override
		public URL stringToUrl(final String address) {
			String adrr = address;
			if (address.toLowerCase().startsWith("www.")) {
				adrr = "http://" + adrr;
			}
			URI uri;
			try {
				uri = new URI(adrr);
				// Relative URIs such as "foo.txt" are rejected here, since uri.toURL accepts only
				// absolute ones.
				if (!uri.isAbsolute()) {
					return null;
				}
				return uri.toURL();
			}
			catch (URISyntaxException e) {
				return null;
			}
			catch (MalformedURLException e) {
				return null;
			}
		}
	};

	public abstract URL stringToUrl(String address);

}
