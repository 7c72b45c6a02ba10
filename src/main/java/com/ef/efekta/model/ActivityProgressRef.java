/*
 * Typed reference whose resolved target is an ActivityProgress, serializable through Ref.
 */
package com.ef.efekta.model;

import com.ef.efekta.model.scoring.ActivityProgress;

public class ActivityProgressRef extends Ref<ActivityProgress> {
	private static final long serialVersionUID = -4112464201326488799L;
}
