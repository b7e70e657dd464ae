package org.apache.kafka.metadata;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicRecord;

/**
 * A topic that mirrors a source topic over a cluster link, in its mirror state. A value: each
 * change of state makes a new one. The static methods build the state that a record or a link's
 * report names; the instance methods carry out an operation on a mirror topic, giving the new
 * state, nothing when the operation changes nothing, or an InvalidRequestException when the
 * current state does not allow it.
 */
public class MirrorTopic {

    public enum State {
        MIRROR("Mirror"),
        PAUSED("PausedMirror"),
        FAILED("FailedMirror"),
        PENDING_SYNCHRONIZE("PendingSynchronizeMirror"),
        PENDING_STOPPED("PendingStoppedMirror"),
        PENDING_MIRROR("PendingMirror"),
        STOPPED("StoppedMirror"),
        PENDING_REPAIR("PendingRepairMirror");

        private final String stateName;

        State(String stateName) {
            this.stateName = stateName;
        }

        public String stateName() {
            return stateName;
        }

        public static State fromStateName(String stateName) {
            for (State state : values()) {
                if (state.stateName.equals(stateName)) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown mirror topic state " + stateName);
        }
    }

    /**
     * A topic that is to become a mirror topic, once it has caught up with its source: then it
     * goes to its next state, mirroring or paused.
     */
    public static class PendingMirrorTopic extends MirrorTopic {

        public PendingMirrorTopic(Uuid linkId, String linkName, Uuid topicId, String topicName, Uuid sourceTopicId,
                String sourceTopicName, long timeMs, State nextState) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_MIRROR, timeMs);
            this.nextState = nextState;
        }

        public State nextState() {
            return nextState;
        }
    }

    private final Uuid linkId;
    private final String linkName;
    private final Uuid topicId;
    private final String topicName;
    private final Uuid sourceTopicId;
    private final String sourceTopicName;
    private final State mirrorState;
    private final long timeMs;
    private List<Long> mirrorStartOffsets = Collections.emptyList();
    private List<Long> stoppedLogEndOffsets = Collections.emptyList();
    /** The state after a pending one, or after a pause of a pending synchronize; null for none. */
    State nextState;
    private State previousToPausedState;
    private boolean topicLevelPause;
    private boolean linkLevelPause;
    private short mirrorTopicError;
    private boolean promoted;

    private MirrorTopic(Uuid linkId, String linkName, Uuid topicId, String topicName, Uuid sourceTopicId,
            String sourceTopicName, State mirrorState, long timeMs) {
        this.linkId = linkId;
        this.linkName = linkName;
        this.topicId = topicId;
        this.topicName = topicName;
        this.sourceTopicId = sourceTopicId;
        this.sourceTopicName = sourceTopicName;
        this.mirrorState = mirrorState;
        this.timeMs = timeMs;
    }

    /** The topic in the state, since the time; it keeps its mirror start offsets. */
    private static MirrorTopic inState(MirrorTopic from, State state, long timeMs) {
        MirrorTopic to = new MirrorTopic(from.linkId, from.linkName, from.topicId, from.topicName,
                from.sourceTopicId, from.sourceTopicName, state, timeMs);
        to.mirrorStartOffsets = from.mirrorStartOffsets;
        return to;
    }

    public Uuid linkId() {
        return linkId;
    }

    public String linkName() {
        return linkName;
    }

    public Uuid topicId() {
        return topicId;
    }

    public String topicName() {
        return topicName;
    }

    public State mirrorState() {
        return mirrorState;
    }

    /** The offset each partition's mirror starts at; empty once cleared. */
    public List<Long> mirrorStartOffsets() {
        return mirrorStartOffsets;
    }

    /** The log end offset of each partition when the mirror stopped. */
    public List<Long> stoppedLogEndOffsets() {
        return stoppedLogEndOffsets;
    }

    public short mirrorTopicError() {
        return mirrorTopicError;
    }

    public static MirrorTopic mirror(MirrorTopic from, long timeMs, List<Long> mirrorStartOffsets) {
        MirrorTopic to = inState(from, State.MIRROR, timeMs);
        to.mirrorStartOffsets = mirrorStartOffsets;
        return to;
    }

    public static MirrorTopic paused(MirrorTopic from, long timeMs, boolean topicLevelPause, boolean linkLevelPause,
            State previousToPausedState, List<Long> mirrorStartOffsets, short mirrorTopicError,
            State pendingSynchronizeNextState) {
        MirrorTopic to = inState(from, State.PAUSED, timeMs);
        to.topicLevelPause = topicLevelPause;
        to.linkLevelPause = linkLevelPause;
        to.previousToPausedState = previousToPausedState;
        to.mirrorStartOffsets = mirrorStartOffsets;
        to.mirrorTopicError = mirrorTopicError;
        to.nextState = pendingSynchronizeNextState;
        return to;
    }

    public static MirrorTopic failed(MirrorTopic from, long timeMs, short mirrorTopicError) {
        MirrorTopic to = inState(from, State.FAILED, timeMs);
        to.mirrorTopicError = mirrorTopicError;
        return to;
    }

    public static MirrorTopic pendingSynchronize(MirrorTopic from, long timeMs, State nextState) {
        MirrorTopic to = inState(from, State.PENDING_SYNCHRONIZE, timeMs);
        to.nextState = nextState;
        return to;
    }

    public static MirrorTopic pendingStopped(MirrorTopic from, long timeMs, boolean promoted) {
        MirrorTopic to = inState(from, State.PENDING_STOPPED, timeMs);
        to.promoted = promoted;
        return to;
    }

    public static MirrorTopic pendingMirror(MirrorTopic from, long timeMs, State nextState) {
        MirrorTopic to = new PendingMirrorTopic(from.linkId, from.linkName, from.topicId, from.topicName,
                from.sourceTopicId, from.sourceTopicName, timeMs, nextState);
        to.mirrorStartOffsets = from.mirrorStartOffsets;
        return to;
    }

    public static MirrorTopic stopped(MirrorTopic from, long timeMs, List<Long> stoppedLogEndOffsets) {
        MirrorTopic to = inState(from, State.STOPPED, timeMs);
        to.promoted = from.promoted;
        to.stoppedLogEndOffsets = stoppedLogEndOffsets;
        return to;
    }

    public static MirrorTopic pendingRepairMirror(MirrorTopic from, long timeMs, short mirrorTopicError) {
        MirrorTopic to = inState(from, State.PENDING_REPAIR, timeMs);
        to.mirrorTopicError = mirrorTopicError;
        return to;
    }

    private InvalidRequestException notAllowed(String operation) {
        return new InvalidRequestException("Cannot " + operation + " mirror topic " + topicName + " in "
                + mirrorState.stateName() + " state");
    }

    private boolean in(State... states) {
        for (State state : states) {
            if (mirrorState == state) {
                return true;
            }
        }
        return false;
    }

    /** Promotes (synchronize) or fails over the topic: it stops mirroring once its partitions did. */
    public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
        if (in(State.PENDING_STOPPED)) {
            return Optional.empty();
        }
        if (in(State.STOPPED)) {
            throw notAllowed("stop");
        }
        return Optional.of(pendingStopped(this, timeMs, synchronize));
    }

    /** Completes a stop with the log end offset each partition stopped at. */
    public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, long timeMs) {
        if (!in(State.PENDING_STOPPED)) {
            throw notAllowed("complete the stop of");
        }
        return Optional.of(stopped(this, timeMs, stoppedLogEndOffsets));
    }

    /** Pauses the topic, by itself or with its link; a pause already made at that level changes nothing. */
    public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
        if (in(State.PENDING_STOPPED, State.STOPPED)) {
            throw notAllowed("pause");
        }
        if (in(State.PAUSED)) {
            if (linkLevel ? linkLevelPause : topicLevelPause) {
                return Optional.empty();
            }
            return Optional.of(paused(this, timeMs, topicLevelPause || !linkLevel, linkLevelPause || linkLevel,
                    previousToPausedState, mirrorStartOffsets, mirrorTopicError, nextState));
        }
        // A pending mirror whose next state is PAUSED has reached it: resumed, it mirrors.
        boolean pendingPause = !linkLevel && in(State.PENDING_MIRROR) && nextState == State.PAUSED;
        return Optional.of(paused(this, timeMs, !linkLevel, linkLevel, pendingPause ? State.MIRROR : mirrorState,
                mirrorStartOffsets, mirrorTopicError, pendingPause ? null : nextState));
    }

    /**
     * Lifts the pause at that level; once no pause is left, the topic goes back to the state it
     * was paused in. A topic not paused at that level is left as it is.
     */
    public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
        if (!in(State.PAUSED) || !(linkLevel ? linkLevelPause : topicLevelPause)) {
            return Optional.empty();
        }
        boolean topicLevel = topicLevelPause && linkLevel;
        boolean link = linkLevelPause && !linkLevel;
        if (topicLevel || link) {
            return Optional.of(paused(this, timeMs, topicLevel, link, previousToPausedState, mirrorStartOffsets,
                    mirrorTopicError, nextState));
        }
        MirrorTopic to = previousToPausedState == State.PENDING_MIRROR
                ? pendingMirror(this, timeMs, nextState) : inState(this, previousToPausedState, timeMs);
        to.nextState = nextState;
        to.mirrorTopicError = mirrorTopicError;
        return Optional.of(to);
    }

    public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
        if (in(State.PENDING_STOPPED, State.STOPPED)) {
            throw notAllowed("fail");
        }
        if (in(State.FAILED) && this.mirrorTopicError == mirrorTopicError) {
            return Optional.empty();
        }
        return Optional.of(failed(this, timeMs, mirrorTopicError));
    }

    /** Starts mirroring a pending mirror topic, or completes the repair of one. */
    public Optional<MirrorTopic> toMirror(long timeMs) {
        if (in(State.MIRROR)) {
            return Optional.empty();
        }
        if (!in(State.PENDING_MIRROR, State.PENDING_REPAIR)) {
            throw notAllowed("start mirroring");
        }
        return Optional.of(mirror(this, timeMs, mirrorStartOffsets));
    }

    /** Marks a paused or failed mirror topic as to be repaired. */
    public Optional<MirrorTopic> toPendingRepair(long timeMs) {
        if (in(State.PENDING_REPAIR)) {
            return Optional.empty();
        }
        if (!in(State.PAUSED, State.FAILED)) {
            throw notAllowed("repair");
        }
        return Optional.of(pendingRepairMirror(this, timeMs, mirrorTopicError));
    }

    /** Promotes the local topic while the remote one swaps to mirror it, then to the next state. */
    public Optional<MirrorTopic> toPendingSynchronize(State nextState, long timeMs) {
        if (!in(State.MIRROR, State.PAUSED)) {
            throw notAllowed("synchronize");
        }
        return Optional.of(pendingSynchronize(this, timeMs, nextState));
    }

    /** Makes a stopped topic mirror again, the source topic over the link, once it caught up. */
    public Optional<MirrorTopic> toPendingMirror(Uuid sourceTopicId, Uuid linkId, long timeMs, State nextState) {
        if (!in(State.STOPPED)) {
            throw notAllowed("convert to a pending mirror the");
        }
        return Optional.of(new PendingMirrorTopic(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName,
                timeMs, nextState));
    }

    /** Clears the mirror start offsets; a topic that has none is left as it is. */
    public Optional<MirrorTopic> clearMirrorStartOffsets(long timeMs) {
        if (mirrorStartOffsets.isEmpty()) {
            return Optional.empty();
        }
        MirrorTopic to = mirrorState == State.PENDING_MIRROR ? pendingMirror(this, timeMs, nextState)
                : inState(this, mirrorState, timeMs);
        to.nextState = nextState;
        to.previousToPausedState = previousToPausedState;
        to.topicLevelPause = topicLevelPause;
        to.linkLevelPause = linkLevelPause;
        to.mirrorTopicError = mirrorTopicError;
        to.promoted = promoted;
        to.stoppedLogEndOffsets = stoppedLogEndOffsets;
        to.mirrorStartOffsets = Collections.emptyList();
        return Optional.of(to);
    }

    private static String nameOf(State state) {
        return state == null ? null : state.stateName();
    }

    private static State stateOf(String stateName) {
        return stateName == null ? null : State.fromStateName(stateName);
    }

    public static MirrorTopicChangeRecord toChangeRecord(MirrorTopic mirrorTopic) {
        return new MirrorTopicChangeRecord()
                .setTopicId(mirrorTopic.topicId)
                .setMirrorTopicState(mirrorTopic.mirrorState.stateName())
                .setTimeMs(mirrorTopic.timeMs)
                .setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets)
                .setNextState(nameOf(mirrorTopic.nextState))
                .setTopicLevelPause(mirrorTopic.topicLevelPause)
                .setLinkLevelPause(mirrorTopic.linkLevelPause)
                .setPreviousToPausedState(nameOf(mirrorTopic.previousToPausedState))
                .setMirrorTopicError(mirrorTopic.mirrorTopicError)
                .setPromoted(mirrorTopic.promoted)
                .setStoppedLogEndOffsets(mirrorTopic.stoppedLogEndOffsets);
    }

    /** The whole mirror topic, as a record that replays into it. */
    public static MirrorTopicRecord toSnapshotRecord(MirrorTopic mirrorTopic, String topicName) {
        return new MirrorTopicRecord()
                .setTopicName(topicName)
                .setTopicId(mirrorTopic.topicId)
                .setClusterLinkId(mirrorTopic.linkId)
                .setClusterLinkName(mirrorTopic.linkName)
                .setSourceTopicId(mirrorTopic.sourceTopicId)
                .setSourceTopicName(mirrorTopic.sourceTopicName)
                .setMirrorTopicState(mirrorTopic.mirrorState.stateName())
                .setTimeMs(mirrorTopic.timeMs)
                .setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets)
                .setNextState(nameOf(mirrorTopic.nextState))
                .setTopicLevelPause(mirrorTopic.topicLevelPause)
                .setLinkLevelPause(mirrorTopic.linkLevelPause)
                .setPreviousToPausedState(nameOf(mirrorTopic.previousToPausedState))
                .setMirrorTopicError(mirrorTopic.mirrorTopicError)
                .setPromoted(mirrorTopic.promoted)
                .setStoppedLogEndOffsets(mirrorTopic.stoppedLogEndOffsets);
    }

    public static MirrorTopic fromRecord(MirrorTopicRecord record) {
        State state = State.fromStateName(record.mirrorTopicState());
        MirrorTopic mirrorTopic = state == State.PENDING_MIRROR
                ? new PendingMirrorTopic(record.clusterLinkId(), record.clusterLinkName(), record.topicId(),
                        record.topicName(), record.sourceTopicId(), record.sourceTopicName(), record.timeMs(),
                        stateOf(record.nextState()))
                : new MirrorTopic(record.clusterLinkId(), record.clusterLinkName(), record.topicId(), record.topicName(),
                        record.sourceTopicId(), record.sourceTopicName(), state, record.timeMs());
        mirrorTopic.mirrorStartOffsets = record.mirrorStartOffsets();
        mirrorTopic.nextState = stateOf(record.nextState());
        mirrorTopic.topicLevelPause = record.topicLevelPause();
        mirrorTopic.linkLevelPause = record.linkLevelPause();
        mirrorTopic.previousToPausedState = stateOf(record.previousToPausedState());
        mirrorTopic.mirrorTopicError = record.mirrorTopicError();
        mirrorTopic.promoted = record.promoted();
        mirrorTopic.stoppedLogEndOffsets = record.stoppedLogEndOffsets();
        return mirrorTopic;
    }

    @Override
    public String toString() {
        return "MirrorTopic(topicName=" + topicName + ", topicId=" + topicId + ", linkName=" + linkName
                + ", sourceTopicName=" + sourceTopicName + ", mirrorState=" + mirrorState.stateName()
                + ", mirrorStartOffsets=" + mirrorStartOffsets + ", stoppedLogEndOffsets=" + stoppedLogEndOffsets
                + ", nextState=" + nameOf(nextState) + ", mirrorTopicError=" + mirrorTopicError + ")";
    }
}
