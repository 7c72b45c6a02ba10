package com.ef.efekta.asr.JSGFgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Scanner;

/**
 * This class performs the purpose of the Global Dictionary functions 
 * 
 */
public class GlobalDictionary {
	
	/** Debug flag */
	public static boolean DEBUG = true;
	
	/** Verbose flag. */
	public static boolean DEBUG_V = false;
	
	
	/**
	 * Loads the words and their phonemes from a global dictionary to a HashMap
	 * @param cmudict Global Dictionary
	 * @return HashMap with words and phonemes
	 * @throws FileNotFoundException 
	 */
	public static HashMap<String, String> loadWordsAndPhonesFromGlobalDic(String cmudict) throws FileNotFoundException
	{
		// Each line must hold a word, whitespace, then at least one more token; a blank line makes
		// next() throw, and a word alone makes nextLine() throw.
		String key = null, value = null;
		File inputFile = new File(cmudict);
		HashMap<String, String> wordPhoneMap = new HashMap<String, String>();
		Scanner sc = new Scanner(inputFile);	
		while(sc.hasNextLine())
		{
			String line = sc.nextLine();
			Scanner lineScanner = new Scanner(line);
			key = lineScanner.next(); //the first column is word
			value = lineScanner.nextLine();//the rest is its phonemes
			value = value.trim();
			// A word that appears twice keeps the phonemes of its last line.
			wordPhoneMap.put(key, value);
			if(DEBUG_V)
				System.out.println(key+"-   -"+value);
		}
		return wordPhoneMap;
	}
}
