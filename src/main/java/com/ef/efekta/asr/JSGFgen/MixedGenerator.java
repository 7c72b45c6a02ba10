package com.ef.efekta.asr.JSGFgen;

import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the rules with WildcardGenerator when any sentence holds "_", else with GroupGenerator.
 */
public class MixedGenerator implements GenerateJSGF.RuleGenerator {

    @Override
    public void generator(PrintWriter gramWriter, List<String> sentences) {
        for (String sentence : sentences) {
            // A single sentence with "_" is enough to write all sentences with the wildcard rules.
            if (sentence.contains("_")) {
                new WildcardGenerator().generator(gramWriter, sentences);
                return;
            }
        }
        new GroupGenerator().generator(gramWriter, sentences);
    }
}
