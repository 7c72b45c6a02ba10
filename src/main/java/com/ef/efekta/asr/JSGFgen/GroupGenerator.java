package com.ef.efekta.asr.JSGFgen;

import java.io.PrintWriter;
import java.util.List;

/**
 * Generates categorized grammar within GROUPS to limit the utterance to a specific Activity
 * 
 */
public class GroupGenerator implements GenerateJSGF.RuleGenerator
{

	/**
	 * This method generates the categorized Grammar (JSGF)
	 *
	 * @param gramWriter PrintWriter to write the file
	 * @param sentences List <String> which constitute the ActivityPath
	 */
	@Override
	public void generator(PrintWriter gramWriter, List<String> sentences)
	{
		// Rules are numbered <e0>, <e1>, ... in list order, so three sentences give "<sentences> =
		// <e0> | <e1> | <e2>;".
		String ruleName = "<e", sentence = "", rules = "";
		int e = 0;
		// <e0> is written up front, so an empty list still names <e0> while no <e0> rule is
		// emitted.
		String sentencesRule = "<sentences> = <e0>";
		for(String aline : sentences)
		{
			// Upper-casing after normalizing makes rule bodies match the upper-case words.
			aline = GenerateJSGF.normalizer.normalize(aline, true).toUpperCase();
			sentence = ruleName + e + ">";
			if (e > 0) {
				sentencesRule += (" | " + sentence);
			}
			rules += (sentence + " = " + aline + ";\n");
			e++;
		}
		
		sentencesRule += ";\n";
		gramWriter.format("%s", sentencesRule);
		gramWriter.format("%s", rules);
	    System.out.println("Write: " + sentencesRule);
		System.out.println("Write: " + rules);
	}
}
