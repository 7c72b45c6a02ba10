package com.ef.efekta.services.asr;

import com.ef.efekta.util.LocalPathResolver;

/**
 * Paths of the speech recogniser's files. Read after LocalPathResolver.init, which the class's lazy
 * initialisation allows.
 */
public final class Constant {
    /** The default dictionary, unpacked from the bundled acoustic model asset. */
    public static final String POCKETSPHINX_CFG_DEFAULT_DICT =
            LocalPathResolver.getAsrHMMDir() + "/hub4wsj_sc_8k/cmu07a.ef.dic";

    /**
     * The path is fixed when the class first loads. A later LocalPathResolver change does not move
     * it.
     */
    private Constant() {
    }
}
