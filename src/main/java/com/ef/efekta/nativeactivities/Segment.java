/*
 * Holds one multiple-choice item: option texts, the chosen answer, image and audio paths, and a
 * time value. createFromRolePlayAudioQuestion pairs a question's options with a second Question's
 * selection flags by index, and getIndexForAnswer maps the answer back to a position.
 */
package com.ef.efekta.nativeactivities;

import com.ef.efekta.nativeactivities.parsemodel.Option;
import com.ef.efekta.util.LocalPathResolver;

import java.util.ArrayList;
import java.util.List;

public class Segment {
    /**
     * These defaults never survive construction, because the only constructor assigns both options
     * and time.
     */
    private String[] options = new String[]{"It's four o'clock", "It's noon", "It's five p.m."};
    private int time = 3000;

    public Segment(String[] options, String answer, String imageUrl, String mediaUrl, int time) {
        super();
        this.options = options;
        this.answer = answer;
        this.imageUrl = imageUrl;
        this.mediaUrl = mediaUrl;
        this.time = time;
    }

    public String getQuestion() {
        return answer;
    }

    public String[] getOptions() {
        return options;
    }

    public String getImageUrl() {
        return imageUrl;

    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getTime() {
        return time;
    }

    private String answer;
    private final String imageUrl;
    private String mediaUrl;

    public String getAnswer() {
        return answer;
    }


    public static Segment createFromRolePlayAudioQuestion(RolePlayAudio.Question question, RolePlayAudio.Question selectedAnswer) {
        List<String> options = new ArrayList<String>();
        String answer = null;
        int i = 0;
        // selectedAnswer.options must be at least as long as question.options because it is read
        // at the same index i; if no flag is set, answer stays null, and if several are set, the
        // last one wins.
        for (Option option : question.options) {
            options.add(option.getTxt());
            if (selectedAnswer.options[i].isSelected()) {
                answer = option.getTxt();
            }
            ++i;
        }
        // Image and audio URLs become paths under the offline package directory's app folder, and
        // the time is fixed at 1000.
        return new Segment(options.toArray(new String[options.size()]), answer, LocalPathResolver.getOfflinePackageDir() + "/app/" + question.image.getUrl(),
                LocalPathResolver.getOfflinePackageDir() + "/app/" + question.audio.getUrl(), 1000);
    }

    /**
     * Returns the first matching index, or -1 when answer is null or absent; for example, options
     * {"a","b","a"} with answer "a" gives 0.
     */
    public int getIndexForAnswer() {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(answer)) {
                return i;
            }
        }
        return -1;
    }
}
