/*
 * Makes Eclipse jobs wait for one another by identity: two jobs conflict only when they carry the
 * very same rule instance.
 */
package com.ixdedor.client.common.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A scheduling rule that conflicts only with itself: the jobs that share one instance run one at
 * a time.
 */
public class SingleJobSchedulingRule implements ISchedulingRule {

	/** The rule shared by the jobs that must not run at the same time. */
	public static final SingleJobSchedulingRule STATIC_INSTANCE = new SingleJobSchedulingRule();

	@Override
	public boolean contains(ISchedulingRule rule) {
		// Because the rule contains itself, a job holding it may begin it again in a nested
		// beginRule; a separately constructed instance is neither contained nor conflicting.
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
