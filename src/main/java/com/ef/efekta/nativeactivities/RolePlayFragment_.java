/*
 * Subclass that carries out RolePlayFragment's annotations. After the view is created, it looks up
 * the annotated views, attaches the click listeners and then calls init. It overrides each
 * UiThread method to post the body to a main-thread Handler, and each Background method to run the
 * body on BackgroundExecutor. In both cases a RuntimeException is logged and swallowed, and the
 * caller returns at once. FragmentBuilder_ creates instances with an empty arguments bundle.
 */
package com.ef.efekta.nativeactivities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class RolePlayFragment_ extends RolePlayFragment
{
    private View contentView_;

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment; the UI-thread overrides post to it.
     */
    private Handler handler_ = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The hook runs before super.onCreate, so the recognisers are constructed after it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * The views are assigned before init is called at the end of this method, since init and
     * prepareSegment use them.
     */
    private void afterSetContentView_() {
        speakButton = ((Button) findViewById(R.id.speakButton));
        questionText = ((TextView) findViewById(R.id.questionText));
        replayNextBar = findViewById(R.id.replayNextBar);
        imageView = ((ImageView) findViewById(R.id.imageView));
        questionListView = ((ListView) findViewById(R.id.questionListView));
        questionsLayout = findViewById(R.id.questionsLayout);
        speakSphinxButton = ((Button) findViewById(R.id.speakSphinxButton));
        seekBar = ((SeekBar) findViewById(R.id.seekBar));
        {
            View view = findViewById(R.id.speakSphinxButton);
            // When the layout lacks an id, no listener is attached, without any error.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RolePlayFragment_.this.speakSphinxButton();
                    }
                });
            }
        }
        {
            // Both the play button and the image view trigger the same play method.
            View view = findViewById(R.id.playButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RolePlayFragment_.this.play();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.imageView);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RolePlayFragment_.this.play();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.nextButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RolePlayFragment_.this.nextButton();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.speakButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RolePlayFragment_.this.speakButton();
                    }
                });
            }
        }
        init();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Fragment's default onCreateView returns null, so the layout is normally inflated here
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, bundle);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.roleplay_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs once the view exists, so findViewById below can resolve the ids.
        afterSetContentView_();
    }

    public final View findViewById(int id) {
        // Before onCreateView has stored a view, every lookup returns null.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static RolePlayFragment_.FragmentBuilder_ builder() {
        return new RolePlayFragment_.FragmentBuilder_();
    }

    @Override
    public final void updatePlayTime(final int currentPosition, final int duration) {
        // Only the post happens on the calling thread; the body runs later on the handler's
        // thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RolePlayFragment_.super.updatePlayTime(currentPosition, duration);
                } catch (RuntimeException e) {
                    Log.e("RolePlayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public final void showQuestion(final Segment segment) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RolePlayFragment_.super.showQuestion(segment);
                } catch (RuntimeException e) {
                    Log.e("RolePlayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public final void onSpeachRecognitionSuccess(final String recognizedText) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RolePlayFragment_.super.onSpeachRecognitionSuccess(recognizedText);
                } catch (RuntimeException e) {
                    Log.e("RolePlayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public final void resumePlaybackInbackground() {
        // Because super.startMediaPlayback calls resumePlaybackInbackground, virtual dispatch
        // lands in this override and queues one more task.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RolePlayFragment_.super.resumePlaybackInbackground();
                } catch (RuntimeException e) {
                    Log.e("RolePlayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public final void startMediaPlayback() {
        // The synchronized body of the superclass runs on the executor thread, so the lock is
        // taken there, not on the caller's thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RolePlayFragment_.super.startMediaPlayback();
                } catch (RuntimeException e) {
                    Log.e("RolePlayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_
    {
        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public RolePlayFragment build() {
            RolePlayFragment_ fragment_ = new RolePlayFragment_();
            // The bundle stays empty, since the builder offers no argument setters.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
