package com.zalralix.spelling;

import com.zalralix.eclipse.ui.spellling.MiSpellingProblem;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

public interface MiSpellingHandlerForClient {

	/** The problems of text, with UTF-16 offsets; a locale of none means the client's default locale. */
	MiList<MiSpellingProblem> checkSpelling(String text, MiOpt<Locale> locale);
}
