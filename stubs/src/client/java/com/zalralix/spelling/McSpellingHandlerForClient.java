/*
 * Stand-in for the client's spell checker: hands the text on to Debian's hunspell in pipe mode
 * ("hunspell -a") with the dictionary of the locale, falling back to English (en_US).
 */
package com.zalralix.spelling;

import com.zalralix.eclipse.ui.spellling.McSpellingProblem;
import com.zalralix.eclipse.ui.spellling.MiSpellingProblem;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McSpellingHandlerForClient {
	private static final MiSpellingHandlerForClient HANDLER = new McHunspellHandler();

	private McSpellingHandlerForClient() {
	}

	public static MiSpellingHandlerForClient getHandler() {
		return HANDLER;
	}

	private static final class McHunspellHandler implements MiSpellingHandlerForClient {
		private static final Logger logger = LoggerFactory.getLogger(McSpellingHandlerForClient.class);
		private static final String DICTIONARY_DIR = "/usr/share/hunspell/";
		private static final String DEFAULT_DICTIONARY = "en_US";
		// hunspell splits input lines longer than about 8 KB, so longer lines are sent in parts.
		private static final int MAX_CHUNK = 1000;
		private final Map<String, McHunspell> processes = new HashMap<String, McHunspell>();

		@Override
		public synchronized MiList<MiSpellingProblem> checkSpelling(final String text, final MiOpt<Locale> locale) {
			final MiList<MiSpellingProblem> problems = McTypeSafe.createArrayList();
			final String dictionary = getDictionary(locale.getElse(Locale.getDefault()));
			try {
				McHunspell hunspell = this.processes.get(dictionary);
				if (hunspell == null) {
					hunspell = new McHunspell(dictionary);
					this.processes.put(dictionary, hunspell);
				}
				int lineStart = 0;
				for (final String line : text.split("\n", -1)) {
					int start = 0;
					while (start < line.length()) {
						int end = Math.min(line.length(), start + MAX_CHUNK);
						if (end < line.length()) {
							final int space = line.lastIndexOf(' ', end);
							end = space > start ? space : Character.isHighSurrogate(line.charAt(end - 1)) ? end - 1 : end;
						}
						hunspell.check(line.substring(start, end).replace('\r', ' '), lineStart + start, problems);
						start = end;
					}
					lineStart += line.length() + 1;
				}
			}
			catch (final IOException e) {
				logger.warn("Spell checking with hunspell failed", e);
				final McHunspell broken = this.processes.remove(dictionary);
				if (broken != null) {
					broken.process.destroy();
				}
			}
			return problems;
		}

		private static String getDictionary(final Locale locale) {
			final String name = locale.getLanguage() + "_" + locale.getCountry();
			return new File(DICTIONARY_DIR + name + ".dic").isFile() ? name : DEFAULT_DICTIONARY;
		}
	}

	/** One running "hunspell -a" process. */
	private static final class McHunspell {
		private final Process process;
		private final Writer input;
		private final BufferedReader output;

		McHunspell(final String dictionary) throws IOException {
			this.process = new ProcessBuilder("hunspell", "-a", "-i", "utf-8", "-d", dictionary).redirectError(ProcessBuilder.Redirect.DISCARD)
					.start();
			this.input = new OutputStreamWriter(this.process.getOutputStream(), StandardCharsets.UTF_8);
			this.output = new BufferedReader(new InputStreamReader(this.process.getInputStream(), StandardCharsets.UTF_8));
			// the version banner
			readLine();
		}

		/**
		 * Adds the misspelt words of one line part, which starts at offset in the text. hunspell
		 * answers each line with one line per word it does not accept and an empty line:
		 * "& word count position: suggestion, ..." or "# word position"; positions count code
		 * points from the "^" that marks the line as plain text.
		 */
		void check(final String chunk, final int offset, final MiList<MiSpellingProblem> problems) throws IOException {
			this.input.write("^" + chunk + "\n");
			this.input.flush();
			for (String answer = readLine(); !answer.isEmpty(); answer = readLine()) {
				if (answer.startsWith("&") || answer.startsWith("#")) {
					final int colon = answer.indexOf(':');
					final String[] head = (colon < 0 ? answer : answer.substring(0, colon)).split(" ");
					final String word = head[1];
					final int wordOffset = offset + chunk.offsetByCodePoints(0, Integer.parseInt(head[head.length - 1]) - 1);
					final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
					if (colon >= 0) {
						for (final String suggestion : answer.substring(colon + 1).split(",")) {
							final String replacement = suggestion.trim();
							proposals.add(new CompletionProposal(replacement, wordOffset, word.length(), replacement.length()));
						}
					}
					problems.add(new McSpellingProblem(wordOffset, word.length(), proposals.toArray(new ICompletionProposal[0])));
				}
			}
		}

		private String readLine() throws IOException {
			final String line = this.output.readLine();
			if (line == null) {
				throw new IOException("hunspell ended");
			}
			return line;
		}
	}
}
