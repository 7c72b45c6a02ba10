package com.ef.efekta.asr.JSGFgen;

import com.ef.efekta.asr.textnormalizer.TextNormalizer;
import com.ef.efekta.asr.textnormalizer.WordFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes a JSGF grammar file: a header whose public rule, named after the activity, stands for
 * {@code <sentences>}, then the rules of a RuleGenerator. The grammar is named after the file,
 * without ".gram".
 */
public class GenerateJSGF {

    /**
     * Shared with the rule generators in this package.
     */
    static TextNormalizer normalizer = new TextNormalizer(WordFinder.getPattern());

    private static String activityId;

    public interface RuleGenerator {
        void generator(PrintWriter w, List<String> sentences);
    }

    /**
     * Must be set before genJSGF. It is static, so the last id stored is used for every file. Left
     * unset, the rule is named <null>.
     */
    public static void setHeaderWithAId(String activityId) {
        GenerateJSGF.activityId = activityId;
    }

    public static void genJSGF(List<String> texts, String path, RuleGenerator g) throws FileNotFoundException {
        // For example, "/x/step1.gram" gives the grammar name step1. A name without that ending is
        // kept whole.
        String grammarName = new File(path).getName().replaceAll("\\.gram$", "");
        PrintWriter gramWriter = new PrintWriter(path);
        gramWriter.format("#JSGF V1.0;\n\ngrammar %s;\n\npublic <%s> = <sentences>;\n\n", grammarName, activityId);
        g.generator(gramWriter, texts);
        gramWriter.close();
    }
}
