package com.ef.efekta.asr.JSGFgen;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

public class NeighborGrammarGenerator implements GenerateJSGF.RuleGenerator {

	/**
	 * Static, so the dictionary loads once per process; the path passed to later constructors is
	 * ignored.
	 */
	private static HashMap<String, String> wordPhones = null;

	public NeighborGrammarGenerator(String cmudict){
		if(wordPhones == null){
			// A missing file fails the construction, and the map stays null for the next one.
			try {
				wordPhones = GlobalDictionary.loadWordsAndPhonesFromGlobalDic(cmudict);
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}


    /**
	 * This method generates the Grammar (JSGF) with each phoneme's neighbors as alternatives
	 *
	 * @param gramWriter PrintWriter to write the file
	 * @param sentences List <String> which constitute the ActivityPath
	 */
	@Override
	public void generator(PrintWriter gramWriter, List<String> sentences) {
		String ruleName = "<e", sentence = "", rules = "";
		String sentencesRule = "<sentences> = <e0>";
		int e = 0;
		for(String aline : sentences)
		{
			aline = GenerateJSGF.normalizer.normalize(aline, true).toUpperCase();
			sentence = ruleName + e + ">";
			// Words are split on single spaces, so doubled spaces yield empty tokens that miss the
			// dictionary.
			String words[] = aline.split(" ");
			String neighAttached = ""; // with all the phonemes loaded with neighbors
			for(String w: words)
			{
				// Every word must be in the dictionary; an unknown word makes get() return null
				// and the split throws.
				String phones[] = wordPhones.get(w.toUpperCase()).split(" ");
				for(String p: phones)
					neighAttached += Neighbors.getGrammarForPhoneme(p) + " ";
				// Drops the trailing space after the last phoneme group, then adds one back to
				// separate words, so each rule body ends in a space.
				neighAttached = neighAttached.substring(0, neighAttached.lastIndexOf(" "));
				neighAttached += " ";
			}
			
			
			
			if (e > 0) {
				sentencesRule += (" | " + sentence);
			}
			rules += (sentence + " = " + neighAttached + ";\n");
			e++;
		}
		
		sentencesRule += ";\n";
		gramWriter.format("%s", sentencesRule);
		gramWriter.format("%s", rules);
	    System.out.println("Write: " + sentencesRule);
		System.out.println("Write: " + rules);
		
	}
	
}
