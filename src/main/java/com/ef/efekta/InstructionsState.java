/*
 * Lists the display states that the instructions fragment's state field can hold.
 */
package com.ef.efekta;

enum InstructionsState {
    START, 
    FIRST_EVER, 
    FIRST_ON_ACTIVITY, 
    SECOND_ON_ACTIVITY, 
    HIDDEN, 
    FIRST_SECOND_ON_ACTIVITY, 
}
