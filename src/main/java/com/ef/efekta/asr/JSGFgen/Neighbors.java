/*
 * Holds a fixed table that maps each phone label to a list of alternative labels, and turns one
 * phone's list into a bracketed JSGF alternation; NeighborGrammarGenerator uses it to replace each
 * dictionary phone of a word. The static initializer fills the table through addNeighbors before
 * any lookup, and after that the table is only read. Each list starts with the phone's own "+"
 * label, followed by its "phone-other" labels.
 */
package com.ef.efekta.asr.JSGFgen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Neighbors {

	
    
	/**
	 * Keyed by phone label and static, so one table is shared by all callers and filled during
	 * class initialization.
	 */
	private static Map<String, List<String>> neighborMap = new HashMap<String, List<String>>();

    static {
    	// Vowel entries: the first argument is the key, and the rest become its list in the order
    	// they will appear in the alternation.
    	addNeighbors("IY","IY+","IY-IH", "IY-IX");
    	addNeighbors("IH","IH+","IH-IY","IH-AX", "IH-EH");
    	addNeighbors("EH","EH+","EH-IH","EH-AX", "EH-ER", "EH-AE");
    	addNeighbors("AE","AE+","AE-EH","AE-ER", "AE-AH");
    	addNeighbors("AH","AH+","AH-AE","AH-ER", "AH-AA");
    	addNeighbors("AA","AA+","AA-AH","AA-ER", "AA-AO");
    	addNeighbors("AO","AO+","AO-AA","AO-ER", "AO-AX", "AO-UH");
    	addNeighbors("UH","UH+","UH-AO","UH-AX", "UH-UW");
    	addNeighbors("UW","UW+","UW-UH","UW-AX", "UW-IX");
    	addNeighbors("IX","IX+","IX-IY","IX-IH", "IX-AX", "IX-UW");
    	addNeighbors("AX","AX+","AX-IX","AX-ER", "AX-UW");
    	addNeighbors("ER","ER+","ER-EH","ER-AH", "ER-AO", "ER-AX");
    	addNeighbors("EY","EY+","EY-EH","EY-IY", "EY-AY");
    	addNeighbors("OY","OY+","OY-AO","OY-IY", "OY-AY");
    	addNeighbors("AY","AY+","AY-AA","AY-IY", "AY-OY", "AY-EY");
    	addNeighbors("AW","AW+","AW-AA","AW-UH", "AW-OW");
    	addNeighbors("OW","OW+","OW-AO","OW-UH", "OW-AW");
    	
    	// Consonant entries, laid out the same way as the vowels.
    	addNeighbors("P","P+","P-T","P-B","P-HH");
    	addNeighbors("T","T+","T-CH","T-K","T-D", "T-P", "T-HH");
    	addNeighbors("CH","CH+","CH-SH","CH-JH", "CH-T");
    	addNeighbors("K","K+","K-G","K-T", "K-HH");
    	addNeighbors("SH","SH+","SH-S","SH-ZH", "ZH-CH");
    	addNeighbors("S","S+","S-SH","S-Z", "S-TH");
    	addNeighbors("B","B+","B-P","B-D");
    	addNeighbors("D","D+","D-T","D-JH", "D-G", "D-B");
    	addNeighbors("JH","JH+","JH-CH","JH-ZH", "JH-D");
    	addNeighbors("G","G+","G-K","G-D");
    	addNeighbors("ZH","ZH+","ZH-SH","ZH-Z", "ZH-JH");
    	addNeighbors("Z","Z+","Z-S","Z-DH", "Z-ZH");
    	addNeighbors("TH","TH+","TH-S","TH-DH", "TH-F", "TH-HH");
    	addNeighbors("F","F+","F-HH","F-TH", "F-V");
    	addNeighbors("DH","DH+","DH-TH","DH-Z", "DH-V");
    	addNeighbors("V","V+","V-F","V-DH");
    	addNeighbors("HH","HH+","HH-TH","HH-F", "HH-P", "HH-T", "HH-K");
    	addNeighbors("L","L+","L-R","L-W");
    	addNeighbors("R","R+","R-Y","R-L");
    	addNeighbors("Y","Y+","Y-W","Y-R");
    	addNeighbors("W","W+","W-L","W-Y");
    	addNeighbors("M","M+","M-N","M-AX");
    	addNeighbors("N","N+","N-M","N-NG", "N-AX");
    	addNeighbors("NG","NG+","NG-N","NG-AX");
    	
        
    }

    /**
     * Returns null for any label with no entry, including lowercase input, since all keys are
     * uppercase.
     */
    public static List<String> get(String phone) {
        return neighborMap.get(phone);
    }

    /**
     * Wraps the list in parentheses and joins its entries with " | ", so "B" gives "(B+ | B-P |
     * B-D)". An unknown label makes get return null, and neighbors.size() then throws
     * NullPointerException.
     */
    public static String getGrammarForPhoneme(String phone){
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        List<String> neighbors = get(phone);
        int size = neighbors.size();
        int i = 0;
        for(String neighbor: neighbors) {
            sb.append(neighbor);
            // Comparing against size - 1 keeps a separator from following the last entry.
            if(i != size - 1){
                sb.append(" | ");
            }
            i++;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array; calling this again with
     * the same phone replaces the earlier list.
     */
    private static void addNeighbors(String phone, String... neighbors) {
        neighborMap.put(phone, Arrays.asList(neighbors));
    }
}
