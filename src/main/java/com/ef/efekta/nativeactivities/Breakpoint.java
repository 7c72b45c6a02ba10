/*
 * A fixed demo question with three time options and a time value of 3000, exposed through getters.
 */
package com.ef.efekta.nativeactivities;

public class Breakpoint {

  private String[] options = { "It's 4 o'clock", "It's noon", "It's 5 pm" };
  private String question = "What's the time?";
  private int time = 3000;

  public Breakpoint() {
    super();
  }

  public String getQuestion() {
    return question;
  }
  public String[] getOptions() {
    return options;
  }
  public int getTime() {
    return time;
  }
  public String getAnswer() {
    // The answer is always options[0], so reordering the array changes which option counts as
    // correct.
    return options[0];
  }


}
