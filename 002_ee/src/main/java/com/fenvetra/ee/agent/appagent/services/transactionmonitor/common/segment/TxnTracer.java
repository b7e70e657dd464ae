/*
 * Traces the lifecycle of each segment origin within one server transaction, so that diagnose can
 * report origins that never finished. onTransition wraps the synchronized recordTransition and
 * logs illegal transitions as warnings instead of propagating them. recordTransition keeps one
 * History per SegmentOriginInfo, plus a LocalSegmentContext-to-origin map so that segment end or
 * abort can find its origin when none is passed. Each History also tracks per-thread clones.
 * Histories that have expired with no clones left are purged, so stateMap holds only unfinished
 * work, and the originating segment is tracked separately by a counter.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.thread.ThreadUtil;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

public class TxnTracer {
	
	static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.segment.TxnTracer");
	
	/**
	 * Transitions reported by callers; a SegmentOriginInfo must first receive CHECK_IN before any
	 * other action is recorded for it.
	 */
	enum Action{CHECK_IN, CHECK_OUT, CLONE_OUT, CANCEL, LOST_ENTRY, DISPOSE, SEGMENT_START, SEGMENT_END, SEGMENT_ABORT}
	/**
	 * The normal path is CHECKED_IN → CHECKED_OUT → RUNNING → EXPIRED; CANCEL and LOST_ENTRY can
	 * go straight from CHECKED_IN to EXPIRED.
	 */
	private enum State {CHECKED_IN, CHECKED_OUT, RUNNING, EXPIRED}
	private final ServerTransaction txn;
	/**
	 * Starts at 1 and drops to 0 when the originating segment ends or aborts; diagnose adds it to
	 * the count of unfinished origins.
	 */
	private int primordialSegmentRunning;
	/**
	 * Captured at construction so diagnose can show where the transaction began if its originating
	 * segment never ends.
	 */
	private final CapturedStackTrace stackTraceForTxn;
	/**
	 * Identity maps compare keys by reference, so two distinct origins or contexts never share an
	 * entry even if they are equal by equals.
	 */
	private final IdentityHashMap<SegmentOriginInfo, History> stateMap;
	private final IdentityHashMap<LocalSegmentContext, SegmentOriginInfo> segmentOriginInfoMap;

	TxnTracer(ServerTransaction txn) {
		this.txn = txn;
		this.primordialSegmentRunning = 1;
		this.stackTraceForTxn = currentStackTrace(Action.SEGMENT_START);
		this.stateMap = new IdentityHashMap<SegmentOriginInfo, History>();
		this.segmentOriginInfoMap = new IdentityHashMap<LocalSegmentContext, SegmentOriginInfo>();
	}

	/**
	 * Only IllegalStateException is caught; the warning names the transaction by its hash code.
	 */
	void onTransition(Action operation, SegmentOriginInfo soi, LocalSegmentContext lsc) {
		try {
			this.recordTransition(operation, soi, lsc);
		} catch (IllegalStateException e) {
			logger.warn("Illegal transition for ServerTransaction@" + this.txn.hashCode(), e);
		}
	}
		
	synchronized void recordTransition(Action operation, SegmentOriginInfo soi, LocalSegmentContext lsc) {
		// "soi" is a proxy for the SegmentToken.
		
		if (soi == null) {
			soi = this.segmentOriginInfoMap.get(lsc);
			if (soi == null) {
				if (this.txn.isOriginatingSegment(lsc)) {
					if (operation == Action.SEGMENT_END || operation == Action.SEGMENT_ABORT) {
						this.primordialSegmentRunning = 0;
						return;
					}
					throw new IllegalStateException("Operation " + operation + " is not allowed for originating segment");
				}
				throw new IllegalStateException("No SegmentOriginInfo for transition " + operation);
			}
		}
		History history = this.stateMap.get(soi);
		// Any action other than CHECK_IN on an unknown or already purged origin is logged and
		// ignored.
		if (history == null && operation != Action.CHECK_IN) {
			logger.info("Unknown SegmentOriginInfo for transition " + operation);
			return;
		}
		
		switch (operation) {
		case CHECK_IN:
			if (history != null) {
				throw new IllegalStateException("Reusing SegmentOriginInfo for another announcement");
			}
			history = new History();
			this.stateMap.put(soi, history);
			history.recordTransition(operation, State.CHECKED_IN);
			break;
		case CHECK_OUT:
			if (history.lastState() != State.CHECKED_IN) {
				throw new IllegalStateException("Check-out for SegmentOriginInfo in state " + history.lastState());
			}
			history.recordTransition(operation, State.CHECKED_OUT);
			break;
		// A clone is allowed in any main state, with only a log message, but each thread may hold
		// at most one clone at a time.
		case CLONE_OUT:
			if (history.lastState()!=State.CHECKED_IN) {
				logger.info("Check-out cloned while not checked-in, state = " + history.lastState());
			}
			long threadId = ThreadUtil.getCurrentThreadId();
			CloneState cloneState = history.cloneForThread(threadId);
			if (cloneState != null) {
				throw new IllegalStateException("Check-out cloned while not completed previous clone, clone running = " 
						+ cloneState.isRunning);
			}
			history.recordCloneOperation(threadId, operation);
			break;
		case CANCEL:
			if (history.lastState() != State.CHECKED_IN) {
				throw new IllegalStateException("Cancelling while state is " + history.lastState());
			}
			history.recordTransition(operation, State.EXPIRED);
			purgeHistoryIfTxnComplete(soi, history);
			break;
		case LOST_ENTRY:
			// If the origin was never checked out, it expires. Otherwise its state is kept, so the
			// purge below removes it only if it had already expired.
			if (history.lastState() == State.CHECKED_IN) {
				logger.info("Fulcrum has been GC'ed before it was used", history.announcementStackTrace);
				history.recordTransition(operation, State.EXPIRED);
			}
			else {
				logger.info("Fulcrum has been GC'ed after it was used", history.checkoutStackTrace);
			}
			purgeHistoryIfTxnComplete(soi, history);
			break;
		case DISPOSE:
			// A thread holding a finished clone disposes that clone. Otherwise the main origin
			// must be checked out but never started.
			threadId = ThreadUtil.getCurrentThreadId();
			cloneState = history.cloneForThread(threadId);
			if (cloneState != null) {
				if (cloneState.isRunning) {
					throw new IllegalStateException("Dispose while running a clone");
				}
				history.deleteClone(threadId);
			}
			else {
				if (history.lastState() != State.CHECKED_OUT) {
					throw new IllegalStateException("Dispose while state = " + history.lastState());
				}
				history.recordTransition(operation, State.EXPIRED);
			}
			purgeHistoryIfTxnComplete(soi, history);
			break;
		case SEGMENT_START:
			// The context is mapped before the state checks so that a later end or abort on this
			// context can find its origin.
			this.segmentOriginInfoMap.put(lsc, soi);
			threadId = ThreadUtil.getCurrentThreadId();
			cloneState = history.cloneForThread(threadId);
			if (cloneState != null) {
				if (cloneState.isRunning) {
					throw new IllegalStateException("Segment start while already running a clone");
				}
				cloneState.isRunning = true;
			}
			else {
				if (history.lastState() != State.CHECKED_OUT) {
					throw new IllegalStateException("Starting a segment while state = " + history.lastState());
				}
				history.recordTransition(operation, State.RUNNING);
			}
			break;
		case SEGMENT_END:
		case SEGMENT_ABORT:
			// The context mapping is dropped first, so any later transition for this context
			// without an origin finds no SegmentOriginInfo.
			this.segmentOriginInfoMap.remove(lsc);
			
			threadId = ThreadUtil.getCurrentThreadId();
			cloneState = history.cloneForThread(threadId);
			if (cloneState != null) {
				if (!cloneState.isRunning) {
					throw new IllegalStateException("Ending (clone) segment while segment not running");
				}
				history.deleteClone(threadId);
			}
			else {
				if (history.lastState() != State.RUNNING) {
					throw new IllegalStateException("Ending segment while state = " + history.lastState());
				}
				history.recordTransition(operation, State.EXPIRED);
			}
			purgeHistoryIfTxnComplete(soi, history);
			break;
		}
	}

	/**
	 * An origin stays tracked while clones remain. For example, if the main segment has expired
	 * but another thread's clone is still running, the entry is purged only when that clone's end
	 * calls this again.
	 */
	private void purgeHistoryIfTxnComplete(SegmentOriginInfo soi, History history) {
		if (history.lastState() == State.EXPIRED) {
			boolean noPendingClones = history.clones.isEmpty();
			if (noPendingClones) {
				this.stateMap.remove(soi);
			}
		}
	}

	private static class History{
		private State state;
		final CapturedStackTrace announcementStackTrace;
		public CapturedStackTrace checkoutStackTrace;
		public final HashMap<Long, CloneState> clones;
		
		History() {
			this.setState(State.CHECKED_IN);
			this.announcementStackTrace = TxnTracer.currentStackTrace(Action.CHECK_IN);
			this.clones = new HashMap<Long, CloneState>();
		}
		
		/**
		 * Clones are keyed by the id of the thread that performed CLONE_OUT, so later transitions
		 * must arrive on that same thread to be matched.
		 */
		CloneState cloneForThread(Long threadId) {
			return this.clones.get(threadId);
		}
		
		void deleteClone(Long threadId) {
			this.clones.remove(threadId);
		}
		
		/**
		 * The check-out trace is kept through RUNNING so that logState can show where an
		 * unterminated segment was checked out; it is cleared on expiry.
		 */
		void recordTransition(Action operation, State newState) {
			switch (newState) {
			case CHECKED_OUT:
				this.checkoutStackTrace = TxnTracer.currentStackTrace(operation);
				break;
			case EXPIRED:
				this.checkoutStackTrace = null;
				break;
			default:
			}
			this.setState(newState);
		}
		
		/**
		 * Creates the thread's CloneState if absent, then applies the operation: start marks it
		 * running, while dispose, end or abort remove it.
		 */
		void recordCloneOperation(Long threadId, Action operation) {
			CloneState cloneState = this.clones.get(threadId);
			if (cloneState == null) {
				cloneState = new CloneState(TxnTracer.currentStackTrace(operation));
				this.clones.put(threadId, cloneState);
			}
			boolean shouldRemoveClone = false;
			switch (operation) {
			case DISPOSE:
				shouldRemoveClone = true;
				break;
			case SEGMENT_START:
				cloneState.isRunning = true;
				break;
			case SEGMENT_ABORT:
			case SEGMENT_END:
				shouldRemoveClone = true;
				break;
			default:
			}
			if (shouldRemoveClone) {
				this.clones.remove(threadId);
			}
		}

		State lastState() {
			return this.state;
		}

		private void setState(State state) {
			this.state = state;
		}

		CapturedStackTrace getCheckoutStackTrace() {
			return this.checkoutStackTrace;
		}
		
	}
	
	private static class CloneState {
		boolean isRunning;
		final CapturedStackTrace cloneStackTrace;
		
		CloneState(CapturedStackTrace stackTrace) {
			this.cloneStackTrace = stackTrace;
		}
	}
	
	/**
	 * Used only to capture the stack at creation, with the operation and thread name as its
	 * message; it is passed to the logger and never thrown.
	 */
	private static class CapturedStackTrace extends Exception {
		CapturedStackTrace(Action operation, String threadName) {
			super("for operation " + operation + " on thread " + threadName);
		}
	}
	
	private static CapturedStackTrace currentStackTrace(Action operation) {
		String threadName = ThreadUtil.getName(Thread.currentThread());
		return new CapturedStackTrace(operation, threadName);
	}
	
	/**
	 * Returns the number of unfinished origins plus the originating-segment counter. For example,
	 * two histories left and the originating segment done logs both and returns 2.
	 */
	public synchronized int diagnose() {
		Set<SegmentOriginInfo> unfinished = this.getForensicEvidence();
		int n = unfinished.size();
		if (n > 0) {
			logger.info("Found " + n + " unfinished SegmentOriginInfos");
			for (SegmentOriginInfo soi : unfinished) {
				this.logState(soi);
			}
		}
		if (this.primordialSegmentRunning > 0) {
			logger.info("The originating segment has not completed", this.stackTraceForTxn);
		}
		if (n + this.primordialSegmentRunning == 0) {
			logger.info("No anomalies detected for transaction");
		}
		return n + this.primordialSegmentRunning;
	}
	
	private void logState(SegmentOriginInfo soi) {
		History history = this.stateMap.get(soi);
		String txnId = "ServerTransaction@" + this.txn.hashCode();
		String segmentId = "SegmentToken@" + System.identityHashCode(soi);
		State lastState = history.lastState();
		// EXPIRED logs nothing for the main origin, yet any clones still pending for it are listed
		// below.
		switch (lastState) {
		case CHECKED_OUT:
			logger.info(txnId + " - No segment created for checked-out task " + segmentId, history.getCheckoutStackTrace());
			break;
		case CHECKED_IN:
			logger.info(txnId + " - No matching check-out for announced task " + segmentId, history.announcementStackTrace);
			break;
		case RUNNING:
			logger.info(txnId + " - Unterminated segment " + segmentId, history.getCheckoutStackTrace());
			logger.info(txnId + " - The announcement for the above segment is " + segmentId, history.announcementStackTrace);
			break;
		case EXPIRED:
			break;
		}
		
		for(CloneState cloneState : history.clones.values()) {
			logger.info(txnId + " - Unterminated " + (cloneState.isRunning?"running ":"") + " segment cloned at", cloneState.cloneStackTrace);
		}
	}
	
	private Set<SegmentOriginInfo> getForensicEvidence() {
		// Returns the live key set. Iterating it is consistent only because diagnose holds the
		// same lock that recordTransition uses to modify the map.
		return this.stateMap.keySet();
	}

}
