/*
 * Tracks which local topics are mirror topics of cluster links and turns admin requests into
 * metadata records that change their mirror state. Requests arrive either as operation codes
 * through alterMirrors, with the link id taken from the request header, or as target state names
 * through alterMirrorTopics. Each per-topic handler checks the request against the in-memory
 * state, builds the new MirrorTopic and emits a full MirrorTopicRecord when the topic had no
 * mirror state, or a MirrorTopicChangeRecord otherwise. The request handlers never touch the maps
 * themselves. Only the two replay methods and the unlink and delete methods change them, so
 * handlers see state as of the last applied change. Both maps are timeline structures bound to the
 * shared SnapshotRegistry, so their contents follow that registry's snapshots.
 */
package org.apache.kafka.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kafka.server.link.ClusterLinkConfig;
import kafka.server.link.ClusterLinkUtils;

import org.apache.kafka.clients.admin.AlterMirrorOp;
import org.apache.kafka.clients.admin.internals.ExtendedAdminUtils;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.ApiException;
import org.apache.kafka.common.errors.ClusterLinkNotFoundException;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.internals.Topic;
import org.apache.kafka.common.message.AlterMirrorTopicsRequestData;
import org.apache.kafka.common.message.AlterMirrorTopicsResponseData;
import org.apache.kafka.common.message.AlterMirrorsRequestData;
import org.apache.kafka.common.message.AlterMirrorsResponseData;
import org.apache.kafka.common.link.CreateTopicsRequestData;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.common.requests.AlterMirrorsRequest;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.ClusterLink;
import org.apache.kafka.metadata.MirrorTopic;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.mutable.BoundedList;
import org.apache.kafka.timeline.SnapshotRegistry;
import org.apache.kafka.timeline.TimelineHashMap;
import org.apache.kafka.timeline.TimelineHashSet;
import org.slf4j.Logger;

public class MirrorTopicControlManager {

  /**
   * Kept after construction because replay creates one TimelineHashSet per link, and each set must
   * register with this same registry.
   */
  private final SnapshotRegistry snapshotRegistry;
  private final Logger log;

  /**
   * Every state change reads this clock and stamps the value into the new MirrorTopic or record.
   */
  private final Time time;

  /**
   * Maps a link name to its id. Only maybeAddMirrorTopicRecord uses it, to fill the record's link
   * id.
   */
  private final Function<String, Optional<Uuid>> clusterLinkIdResolver;

  /**
   * Maps a link id to its ClusterLink. Used for existence checks, to get the link name for new
   * pending mirrors and to read the link mode.
   */
  private final Function<Uuid, Optional<ClusterLink>> clusterLinkResolver;

  /**
   * Maps a topic name to its id. An empty result is treated throughout as "no such topic on this
   * cluster".
   */
  private final Function<String, Optional<Uuid>> topicIdResolver;

  /** Index of link ids to topic ids */
  private final TimelineHashMap<Uuid, TimelineHashSet<Uuid>> linksToMirrorTopics; // linkId -> [topicIds]

  /** Map of MirrorTopic's indexed by their topic ids */
  private final TimelineHashMap<Uuid, MirrorTopic> mirrorTopics; // topicId -> mirrorTopic

  public MirrorTopicControlManager(SnapshotRegistry snapshotRegistry,
      LogContext logContext,
      Time time,
      Function<String, Optional<Uuid>> topicIdResolver,
      Function<String, Optional<Uuid>> clusterLinkIdResolver,
      Function<Uuid, Optional<ClusterLink>> clusterLinkResolver) {
    this.snapshotRegistry = snapshotRegistry;
    this.time = time;
    this.topicIdResolver = topicIdResolver;
    this.clusterLinkIdResolver = clusterLinkIdResolver;
    this.clusterLinkResolver = clusterLinkResolver;
    this.log = logContext.logger(MirrorTopicControlManager.class);
    // Both maps start empty and fill only through replay, so a fresh manager knows no mirror
    // topics until records are applied.
    this.linksToMirrorTopics = new TimelineHashMap<>(snapshotRegistry, 0);
    this.mirrorTopics = new TimelineHashMap<>(snapshotRegistry, 0);
  }

  /**
   * Check whether the given topic is a mirror topic.
   */
  boolean isMirrorTopic(Uuid topicId) {
    // Presence in mirrorTopics is the only test. A topic whose link was removed by
    // unLinkMirrorTopics therefore stops counting as a mirror even though the topic itself still
    // exists.
    return mirrorTopics.containsKey(topicId);
  }

  /**
   * Retrieve the MirrorTopic metadata for the given topic Id.
   */
  Optional<MirrorTopic> mirrorTopic(Uuid topicId) {
    return Optional.ofNullable(mirrorTopics.get(topicId));
  }

  /**
   * Retrieve the MirrorTopic metadata for the given topicName.
   * @param topicName name of the topic
   */
  Optional<MirrorTopic> mirrorTopic(String topicName) {
    // An unknown name yields empty rather than an error, the same result as a known topic with no
    // mirror state.
    Optional<Uuid> topicId = topicIdResolver.apply(topicName);
    if (topicId.isPresent()) {
      return mirrorTopic(topicId.get());
    }
    return Optional.empty();
  }

  /**
   * Check whether the given topic Name is a mirror topic.
   */
  boolean isMirrorTopic(String topicName) {
    Optional<Uuid> topicId = topicIdResolver.apply(topicName);
    // The filter folds both "unknown name" and "known but not mirrored" into false.
    return topicId.filter(this::isMirrorTopic).isPresent();
  }

  /**
   * Retrieve the cluster link id from the given topic's metadata.
   * @param topicId id of the topic
   * @return Optional of link id. If the topic is not a mirror topic, it returns empty.
   */
  Optional<Uuid> clusterLinkIdForTopicId(Uuid topicId) {
    return Optional.ofNullable(mirrorTopics.get(topicId)).map(MirrorTopic::linkId);
  }

  /**
   * Retrieve the topic ids for the given cluster link.
   *
   * @param linkId the cluster link id to get mirror topic ids for
   * @param excludeStopped whether or not to exclude stopped mirror topics
   * @return the set of mirror topic ids for the link
   */
  Set<Uuid> topicIdsForClusterLinkId(Uuid linkId, boolean excludeStopped) {
    // Without filtering, the live index set is returned, not a copy, so callers must not modify
    // it. The filtered branch builds a new set instead.
    Set<Uuid> topicIds = linksToMirrorTopics.get(linkId);
    if (topicIds == null) {
      return Collections.emptySet();
    }
    if (excludeStopped) {
      return topicIds.stream()
          .filter(topicId -> !mirrorTopics.get(topicId).mirrorState().equals(MirrorTopic.State.STOPPED))
          .collect(Collectors.toSet());
    }
    return topicIds;
  }

  /**
   *
   * @param linkId link id to get topic names for
   * @return The set of topic names for the given link id
   */
  Set<String> topicsInUse(Uuid linkId) {
    // Names come from the stored MirrorTopic entries, not from topicIdResolver, so they are the
    // names recorded when the mirror state was created.
    Set<Uuid> topicIds = linksToMirrorTopics.get(linkId);
    if (topicIds == null) {
      return Collections.emptySet();
    }
    return topicIds.stream()
        // do not include STOPPED mirror topics
        .filter(topicId -> {
          MirrorTopic.State state = mirrorTopics.get(topicId).mirrorState();
          return state != MirrorTopic.State.STOPPED;
        })
        .map(topicId -> mirrorTopics.get(topicId).topicName())
        .collect(Collectors.toSet());
  }

  ControllerResult<AlterMirrorTopicsResponseData> alterMirrorTopics(AlterMirrorTopicsRequestData request) {
    // Records are collected in a list bounded to 10000 entries. Each topic contributes at most one
    // record, because alterMirrorState emits a single record only on success.
    List<ApiMessageAndVersion> records = BoundedList.newArrayBacked(10000);
    AlterMirrorTopicsResponseData response = new AlterMirrorTopicsResponseData();
    response.setAlterMirrorResults(new ArrayList<>());
    for (AlterMirrorTopicsRequestData.AlterMirrorTopic alterMirrorTopic : request.alterMirrorTopics()) {
      // Errors are kept per topic. A failing topic does not stop the loop, and records from topics
      // that succeeded are still returned.
      ApiError error = alterMirrorState(alterMirrorTopic, records::add);
      AlterMirrorTopicsResponseData.AlterMirrorResult result = new AlterMirrorTopicsResponseData.AlterMirrorResult();
      result.setTopic(alterMirrorTopic.topic());
      result.setErrorCode(error.error().code());
      result.setErrorMessage(error.message());
      response.alterMirrorResults().add(result);
    }

    // The top-level code is always NONE. Every failure is reported only in the per-topic results.
    response.setErrorCode(Errors.NONE.code());

    // Validation and state computation run in full even when validateOnly is set. Only the records
    // are dropped, so the response shows the errors a real run would give.
    if (request.validateOnly()) {
      return ControllerResult.of(Collections.emptyList(), response);
    } else {
      return ControllerResult.of(records, response);
    }
  }

  ControllerResult<AlterMirrorsResponseData> alterMirrors(ControllerRequestContext context,
      AlterMirrorsRequest request) {
    List<ApiMessageAndVersion> records = BoundedList.newArrayBacked(10000);
    AlterMirrorsResponseData response = new AlterMirrorsResponseData();
    response.setResults(new ArrayList<>());

    // The link id comes from the request header, not from each operation. Among the operations,
    // only the two CONVERT_TO_*_PENDING_MIRROR cases use it.
    Uuid linkId = context.requestHeader().clusterLinkId();
    for (AlterMirrorsRequestData.MirrorOperation op : request.mirrorOperations()) {
      // Each operation is handled on its own. A failure becomes that topic's result, and records
      // from operations that succeeded are still collected.
      ApiError error = alterMirror(op, linkId, records::add);
      AlterMirrorsResponseData.AlterMirrorResult result = new AlterMirrorsResponseData.AlterMirrorResult();
      result.setTopic(op.topic());
      result.setErrorCode(error.error().code());
      result.setErrorMessage(error.message());
      response.results().add(result);
    }

    // Unlike alterMirrorTopics, no top-level error code is set here, so the response carries only
    // per-operation results.
    if (request.validateOnly()) {
      return ControllerResult.of(Collections.emptyList(), response);
    } else {
      return ControllerResult.of(records, response);
    }
  }

  /**
   * This method handles AlterMirror operations of type under {@link AlterMirrorOp}
   * @param op The desired alter mirror operation along with relevant information
   * @param linkId Link id provided in the alterMirror request requesting this operation to be performed.
   * @param recordConsumer Consumer that will consume the mirror topic record to be added.
   *
   * @return ApiError of type NONE if the operation was successful.
   */
  ApiError alterMirror(AlterMirrorsRequestData.MirrorOperation op, Uuid linkId,
      Consumer<ApiMessageAndVersion> recordConsumer) {

    // Validate the topic name here
    String topicName = op.topic();
    // Checks that the name is legal before any lookup or operation decoding is done.
    Topic.validate(topicName);

    // Declared outside the try so the catch blocks can log the operation. It is still null in the
    // log if the failure happens before forId runs.
    AlterMirrorOp alterMirrorOp = null;
    try {
      Optional<Uuid> topicId = topicIdResolver.apply(topicName);
      if (!topicId.isPresent()) {
        throw new UnknownTopicOrPartitionException("No such topic " + topicName);
      }
      // A null result is rejected with InvalidRequestException inside computeAlteredMirrorState.
      alterMirrorOp = AlterMirrorOp.forId(op.operationCode());
      if (ExtendedAdminUtils.isFailbackOp(alterMirrorOp)) {
        throw new UnsupportedVersionException("Failback operation " + alterMirrorOp +
            " is not supported in AlterMirrorsRequest");
      }
      // Null means the topic exists but carries no mirror state. Only the two convert operations
      // accept that case.
      MirrorTopic currentState = mirrorTopics.get(topicId.get());

      // Generate the new mirror state based on the operation requested
      Optional<MirrorTopic> newState = computeAlteredMirrorState(op, linkId, topicName, alterMirrorOp, currentState);

      // An empty Optional from the state transition writes no record, yet the operation is still
      // reported as NONE.
      if (newState.isPresent()) {
        // currentState is null only on the convert path, so a new mirror gets a full snapshot
        // record that includes the topic name. An existing one gets a change record.
        if (currentState == null) {
          // First time creation
          recordConsumer.accept(new ApiMessageAndVersion(
              MirrorTopic.toSnapshotRecord(newState.get(), topicName), (short) 0));
        } else {
          // update
          recordConsumer.accept(new ApiMessageAndVersion(
              MirrorTopic.toChangeRecord(newState.get()), (short) 0));
        }

      }
    } catch (ApiException ex) {
      log.info("Encountered error while processing alterMirror operation " + alterMirrorOp + " for topic " + topicName);
      return new ApiError(Errors.forException(ex), ex.getMessage());
    } catch (Throwable ex) {
      log.error("Encountered error while processing alterMirror operation " + alterMirrorOp + " for topic " + topicName);
      return new ApiError(Errors.forException(ex), ex.getMessage());
    }
    return new ApiError(Errors.NONE, "");
  }

  /**
   * Maps an operation code to a state transition on currentState and returns the resulting
   * MirrorTopic. Every rejection is thrown as an exception, which alterMirror catches and turns
   * into the topic's ApiError.
   */
  private Optional<MirrorTopic> computeAlteredMirrorState(AlterMirrorsRequestData.MirrorOperation op, Uuid linkId,
      String topicName, AlterMirrorOp alterMirrorOp, MirrorTopic currentState) {
    Optional<MirrorTopic> newState;
    if (alterMirrorOp == null) {
      throw new InvalidRequestException("Unknown AlterMirror operation code provided for topic " + op.topic());
    }

    // Only these two operations may target a topic that has no mirror state yet.
    boolean isConvertToMirror = alterMirrorOp == AlterMirrorOp.CONVERT_TO_START_PENDING_MIRROR ||
        (alterMirrorOp == AlterMirrorOp.CONVERT_TO_PAUSE_PENDING_MIRROR);

    // Validate the operation before any state transition occurs. Each state transition may have
    // additional validations that are done within those calls.
    // If mirrorOperation is CONVERT_TO_PENDING_MIRROR, there won't be a currentState
    if (currentState == null && !isConvertToMirror) {
      throw new InvalidRequestException("Topic " + op.topic() + " is not a mirror topic.");
    }

    switch (alterMirrorOp) {
      case PROMOTE:
        // PROMOTE and FAILOVER both move to pending-stopped and differ only in the synchronize
        // flag: true for PROMOTE, false for FAILOVER.
        newState = promoteOrFailoverMirrorTopic(currentState, true);
        break;
      case FAILOVER:
        newState = promoteOrFailoverMirrorTopic(currentState, false);
        break;
      case PAUSE:
        // These four cases share one helper. The first flag chooses pause or resume, and the
        // second chooses a link-level or topic-level pause flag.
        newState = pauseMirrorTopic(currentState, /*enable=*/true, /*linkLevel=*/false);
        break;
      case RESUME:
        newState = pauseMirrorTopic(currentState, /*enable=*/false, /*linkLevel=*/false);
        break;
      case PAUSE_LINK:
        newState = pauseMirrorTopic(currentState, /*enable=*/true, /*linkLevel=*/true);
        break;
      case RESUME_LINK:
        newState = pauseMirrorTopic(currentState, /*enable=*/false, /*linkLevel=*/true);
        break;
      case STOP:
        // STOP must carry the source log end offsets. They are stored with the stopped state, so a
        // request without them is rejected before any transition is tried.
        if (op.mirrorOperationData() == null || op.mirrorOperationData().stoppedLogEndOffsets() == null) {
          throw new InvalidRequestException("Invalid stopped log end offsets provided with STOP alter mirror operation");
        }
        List<Long> logEndOffsets = op.mirrorOperationData().stoppedLogEndOffsets();
        newState = completeStopMirrorTopicOperation(currentState, logEndOffsets);
        break;
      case CLEAR_OFFSETS:
        newState = clearMirrorStartOffsets(currentState);
        break;
      case CONVERT_TO_START_PENDING_MIRROR:
        // Validation runs first and checks the link, the ids, the source name and that the local
        // topic id matches. The values it checks are then passed on unchanged.
        validateConvertToPendingMirror(topicName, op.mirrorOperationData(), linkId);
        newState = convertToPendingMirror(currentState, op.mirrorOperationData().sourceTopicId(), linkId, op.mirrorOperationData().expectedLocalTopicId(), topicName, op.mirrorOperationData().sourceTopicName(), MirrorTopic.State.MIRROR);
        break;
      case CONVERT_TO_PAUSE_PENDING_MIRROR:
        validateConvertToPendingMirror(topicName, op.mirrorOperationData(), linkId);
        newState = convertToPendingMirror(currentState, op.mirrorOperationData().sourceTopicId(), linkId, op.mirrorOperationData().expectedLocalTopicId(), topicName, op.mirrorOperationData().sourceTopicName(), MirrorTopic.State.PAUSED);
        break;
      case START_PENDING_MIRROR:
        newState = startPendingMirror(currentState);
        break;
      case PAUSE_PENDING_MIRROR:
        // PAUSE_PENDING_MIRROR is accepted only for a pending mirror whose recorded nextState is
        // PAUSED. It then reuses the ordinary topic-level pause path.
        validateConvertFromPendingMirror(currentState, MirrorTopic.State.PAUSED);
        newState = pauseMirrorTopic(currentState, /*enable=*/true, /*linkLevel=*/false);
        break;
      case FAIL_MIRROR:
        AlterMirrorsRequestData.MirrorOperationData mirrorOperationData = op.mirrorOperationData();
        // FAIL_MIRROR needs the operation data because the error code stored on the failed mirror
        // comes from it.
        if (mirrorOperationData == null) {
          throw new InvalidRequestException("MirrorOperationData cannot be null when failing mirror");
        }
        newState = failMirrorTopic(currentState, mirrorOperationData.mirrorTopicErrorCode());
        break;
      case REPAIR:
        // REPAIR moves to pending-repair, and COMPLETE_REPAIR moves straight back to MIRROR, the
        // same transition START_PENDING_MIRROR uses.
        newState = repairMirrorTopic(currentState, /*completeRepair=*/false);
        break;
      case COMPLETE_REPAIR:
        newState = repairMirrorTopic(currentState, /*completeRepair=*/true);
        break;
      case PROMOTE_LOCAL_AND_START_REMOTE_MIRROR:
        // The bidirectional check uses the link stored on the mirror topic, not the link id from
        // the request header.
        validatePromoteAndSwapOperation(currentState);
        newState = promoteLocalMirrorTopicAndSwapRemoteTopic(currentState, /*nextState=*/MirrorTopic.State.MIRROR);
        break;
      case PROMOTE_LOCAL_AND_PAUSE_REMOTE_MIRROR:
        validatePromoteAndSwapOperation(currentState);
        newState = promoteLocalMirrorTopicAndSwapRemoteTopic(currentState, /*nextState=*/MirrorTopic.State.PAUSED);
        break;
      // CLEAR is rejected outright rather than being mapped to a transition.
      case CLEAR: throw new InvalidRequestException("Explicit CLEAR AlterMirror op is unsupported in KRaft mode");
      default: throw new UnsupportedVersionException("Unknown alter mirrors op type for topic " + topicName);
    }
    return newState;
  }

  /**
   * Rejects promote-and-swap unless the topic's own link still exists and is in BIDIRECTIONAL
   * mode.
   */
  private void validatePromoteAndSwapOperation(MirrorTopic currentState) {
    // Validate the link is bidirectional
    Optional<ClusterLink> linkInfo = clusterLinkResolver.apply(currentState.linkId());
    if (!linkInfo.isPresent()) {
      throw new InvalidRequestException("Link " + currentState.linkName() + " does not exist");
    }
    ClusterLink clusterLink = linkInfo.get();
    if (!clusterLink.linkMode().equals(ClusterLinkConfig.LinkMode.BIDIRECTIONAL)) {
      throw new InvalidRequestException("Promote and swap operations are only supported on bidirectional links");
    }
  }

  /**
   * Checks that a plain topic can become a pending mirror. The checks run in order: operation data
   * present, a non-zero link id that resolves, non-zero source and expected local ids, a source
   * name, and finally that the local topic's actual id equals expectedLocalTopicId. For example,
   * if topic "orders" was recreated with a new id, the last check fails because its actual id no
   * longer matches the id the remote side recorded.
   */
  private void validateConvertToPendingMirror(String topicName,
      AlterMirrorsRequestData.MirrorOperationData mirrorOperationData, Uuid linkId) {
    if (mirrorOperationData == null) {
      throw new InvalidRequestException("Invalid source topic and local topic information provided. "
          + "Unable to convert to mirror topic.");
    }
    if (linkId == null || linkId.equals(Uuid.ZERO_UUID)) {
      throw new InvalidRequestException("Invalid link id provided to convert topic to mirror");
    }
    Optional<ClusterLink> linkInfo = clusterLinkResolver.apply(linkId);
    if (!linkInfo.isPresent()) {
      throw new ClusterLinkNotFoundException("Link not found for id " + linkId + ". Cannot convert the topic to PendingMirror");
    }

    Uuid sourceTopicId = mirrorOperationData.sourceTopicId();
    if (sourceTopicId.equals(Uuid.ZERO_UUID)) {
      throw new InvalidRequestException("Invalid source topic id provided to convert topic to mirror");
    }

    Uuid expectedLocalTopicId = mirrorOperationData.expectedLocalTopicId();
    if (expectedLocalTopicId.equals(Uuid.ZERO_UUID)) {
      throw new InvalidRequestException("Invalid expected local topic id provided to convert topic to mirror");
    }

    if (mirrorOperationData.sourceTopicName() == null) {
      throw new InvalidRequestException("Invalid source topic name provided to convert topic to mirror");
    }

    Optional<Uuid> actualLocalTopicId = topicIdResolver.apply(topicName);
    if (!actualLocalTopicId.isPresent()) {
      throw new InvalidRequestException("Topic with topic name " + topicName + " not present on this cluster."
          + " Cannot convert topic to mirror");
    }
    if (!actualLocalTopicId.get().equals(expectedLocalTopicId)) {
      throw new InvalidRequestException("Unable to convert " + topicName + " to a PendingMirror state as "
          + actualLocalTopicId + " does not match the remote mirror topic's persisted source topic id of "
          + expectedLocalTopicId + " and therefore unable to establish provenance between the two topics.");
    }
  }

  /**
   * The topicId parameter receives expectedLocalTopicId, which validation has already proven equal
   * to the local topic's actual id. With no current state it builds a new PendingMirrorTopic.
   * Otherwise it delegates to currentState.toPendingMirror, after limiting nextState to MIRROR or
   * PAUSED.
   */
  private Optional<MirrorTopic> convertToPendingMirror(MirrorTopic currentState,
      Uuid sourceTopicId,
      Uuid linkId,
      Uuid topicId,
      String topicName,
      String sourceTopicName,
      MirrorTopic.State nextState) {
    long timeMs = time.milliseconds();
    Optional<ClusterLink> linkInfo = clusterLinkResolver.apply(linkId);
    if (!linkInfo.isPresent()) {
      throw new ClusterLinkNotFoundException("Link not found for id " + linkId + ". Cannot convert the topic to PendingMirror");
    }

    if (currentState == null) {
      return Optional.of(new MirrorTopic.PendingMirrorTopic(linkId, linkInfo.get().linkName(), topicId,
          topicName, sourceTopicId, sourceTopicName, timeMs, nextState));
    } else {
      if (!nextState.equals(MirrorTopic.State.MIRROR) && !nextState.equals(MirrorTopic.State.PAUSED)) {
        throw new InvalidRequestException("See invalid nextState of " + nextState + ". Only Mirror and PausedMirror states allowed for next state.");
      }

      return currentState.toPendingMirror(sourceTopicId, linkId, timeMs, nextState);
    }
  }

  /**
   * Accepted only for a pending mirror whose recorded nextState is MIRROR. It then moves to MIRROR
   * stamped with the current time.
   */
  private Optional<MirrorTopic> startPendingMirror(MirrorTopic currentState) {
    validateConvertFromPendingMirror(currentState, MirrorTopic.State.MIRROR);

    long timeMs = time.milliseconds();
    return currentState.toMirror(timeMs);
  }

  /**
   * Compares state names rather than enum values. The cast below relies on a topic that reports
   * PENDING_MIRROR being a PendingMirrorTopic, which this name check is what guards.
   */
  private void validateConvertFromPendingMirror(MirrorTopic currentState, MirrorTopic.State expectedState) {
    if (!currentState.mirrorState().stateName().equals(MirrorTopic.State.PENDING_MIRROR.stateName())) {
      throw new InvalidRequestException("Cannot convert the PendingMirror topic to PausedMirror since it is in " +
          currentState.mirrorState().stateName() + " state");
    }
    // The nextState recorded at conversion time must match the operation. For example, a pending
    // mirror created by CONVERT_TO_PAUSE_PENDING_MIRROR has nextState PAUSED, so
    // START_PENDING_MIRROR on it is rejected.
    MirrorTopic.State nextState = ((MirrorTopic.PendingMirrorTopic) currentState).nextState();
    if (!nextState.equals(expectedState)) {
      throw new InvalidRequestException("See invalid nextState of " + nextState + ". Expected " +
          expectedState.stateName() + " for converting from PendingMirror.");
    }
  }

  /**
   * Each helper from here to promoteLocalMirrorTopicAndSwapRemoteTopic reads the clock once and
   * delegates the transition to the current MirrorTopic, which returns the new state or empty.
   */
  private Optional<MirrorTopic> clearMirrorStartOffsets(MirrorTopic currentState) {
    long timeMs = time.milliseconds();
    return currentState.clearMirrorStartOffsets(timeMs);
  }

  private Optional<MirrorTopic> completeStopMirrorTopicOperation(MirrorTopic currentState, List<Long> stoppedLogEndOffsets) {
    long timeMs = time.milliseconds();
    return currentState.toStopped(stoppedLogEndOffsets, timeMs);
  }

  private Optional<MirrorTopic> pauseMirrorTopic(MirrorTopic currentState, boolean enable, boolean linkLevel) {
    long timeMs = time.milliseconds();
    if (enable) {
      return currentState.toPaused(linkLevel, timeMs);
    } else {
      return currentState.toUnpaused(linkLevel, timeMs);
    }
  }

  private Optional<MirrorTopic> failMirrorTopic(MirrorTopic currentState, short mirrorTopicError) {
    long timeMs = time.milliseconds();
    return currentState.toFailedMirror(mirrorTopicError, timeMs);
  }

  /**
   * The synchronize flag tells toPendingStopped whether the stop is a promote (true) or a failover
   * (false).
   */
  private Optional<MirrorTopic> promoteOrFailoverMirrorTopic(MirrorTopic currentState, boolean synchronize) {
    long timeMs = time.milliseconds();
    return currentState.toPendingStopped(synchronize, timeMs);
  }

  private Optional<MirrorTopic> repairMirrorTopic(MirrorTopic currentState, boolean completeRepair) {
    long timeMs = time.milliseconds();
    if (completeRepair) {
      return currentState.toMirror(timeMs);
    } else {
      return currentState.toPendingRepair(timeMs);
    }
  }

  /**
   * nextState is the state the topic should move to once pending synchronization completes: MIRROR
   * or PAUSED, depending on the operation.
   */
  private Optional<MirrorTopic> promoteLocalMirrorTopicAndSwapRemoteTopic(
      MirrorTopic currentState, MirrorTopic.State nextState) {
    long timeMs = time.milliseconds();
    return currentState.toPendingSynchronize(nextState, timeMs);
  }

  /**
   * Applies a transition given as a target state name instead of an operation code. It checks the
   * move against isAllowedStateChange, builds the new MirrorTopic with the static MirrorTopic
   * builders and emits one record. Failures are returned as ApiErrors rather than thrown, and the
   * maps are left untouched until the record is replayed.
   */
  ApiError alterMirrorState(AlterMirrorTopicsRequestData.AlterMirrorTopic request,
      Consumer<ApiMessageAndVersion> recordConsumer) {
    String topic = request.topic();
    Optional<Uuid> topicId = topicIdResolver.apply(topic);
    if (!topicId.isPresent()) {
      return new ApiError(Errors.UNKNOWN_TOPIC_ID, "No such topic '" + topic + "'.");
    }
    MirrorTopic mirrorTopic = mirrorTopics.get(topicId.get());
    // Creation happens only when the topic has no mirror state and PENDING_MIRROR is requested.
    // Any other state for an unmirrored topic is rejected below.
    boolean isNewPendingMirrorTopic = mirrorTopic == null && request.mirrorTopicState().equals(MirrorTopic.State.PENDING_MIRROR.stateName());
    if (isNewPendingMirrorTopic) {
      // We are creating new PENDING_MIRROR topic.
      Uuid linkId = request.linkId();
      Optional<ClusterLink> clusterLink = clusterLinkResolver.apply(linkId);
      if (!clusterLink.isPresent()) {
        return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster link " + linkId + " was not found.");
      }
      Uuid expectedLocalTopicId = request.expectedLocalTopicId();
      // Provenance check: the request's expected local id must equal the id of the topic that
      // currently has this name.
      if (!expectedLocalTopicId.equals(topicId.get())) {
        return new ApiError(Errors.INVALID_REQUEST, "Unable to convert topic to PendingMirror state as local "
            + "topic id does not match expected local topic id.");
      }
      String linkName = clusterLink.get().linkName();

      // A missing nextState is passed on as null rather than rejected.
      MirrorTopic.State nextState = request.nextState() == null ? null : MirrorTopic.State.fromStateName(request.nextState());
      // This object is not yet stored. It serves as the base for the transition check and the
      // builders below, and is written as a full record at the end.
      mirrorTopic = new MirrorTopic.PendingMirrorTopic(linkId, linkName, topicId.get(), topic,
          request.sourceTopicId(), request.sourceTopicName(), time.milliseconds(), nextState);
    } else if (mirrorTopic == null) {
      return new ApiError(Errors.INVALID_REQUEST, "Topic '" + topic + "' is not a mirror topic.");
    }

    MirrorTopic.State newState;
    try {
      // Only an unknown target state name is caught here and turned into INVALID_REQUEST.
      newState = MirrorTopic.State.fromStateName(request.mirrorTopicState());
    } catch (IllegalArgumentException e) {
      return new ApiError(Errors.INVALID_REQUEST, "Unknown mirror topic state " + request.mirrorTopicState() + " for mirror topic " + mirrorTopic.topicId());
    }
    // Rejects any move missing from the transition table. For example, MIRROR to STOPPED is
    // refused, because stopping must pass through PENDING_STOPPED.
    if (!isAllowedStateChange(mirrorTopic.mirrorState(), newState)) {
      return new ApiError(Errors.INVALID_REQUEST, "Illegal state transition " + mirrorTopic.mirrorState() + " to " + newState + " for mirror topic " + mirrorTopic.topicId());
    }

    // A single timestamp is taken so the new state carries one consistent time.
    long timeMs = time.milliseconds();
    MirrorTopic newMirrorTopic;
    switch (newState) {
      case MIRROR:
        newMirrorTopic = MirrorTopic.mirror(mirrorTopic,
            timeMs, request.mirrorStartOffsets());
        break;
      case PAUSED:
        MirrorTopic.State pendingSynchronizeNextState = request.nextState() == null ? null :
            MirrorTopic.State.fromStateName(request.nextState());
        // The current state is passed as the state before pausing, and the start offsets come from
        // the stored topic, not the request.
        newMirrorTopic = MirrorTopic.paused(mirrorTopic, timeMs, request.topicLevelPause(),
            request.linkLevelPause(), mirrorTopic.mirrorState(), mirrorTopic.mirrorStartOffsets(), request.mirrorTopicError(), pendingSynchronizeNextState);
        break;
      case FAILED:
        newMirrorTopic = MirrorTopic.failed(mirrorTopic, timeMs, request.mirrorTopicError());
        break;
      case PENDING_SYNCHRONIZE:
        MirrorTopic.State nextMirrorState = request.nextState() == null ? null : MirrorTopic.State.fromStateName(request.nextState());
        newMirrorTopic = MirrorTopic.pendingSynchronize(mirrorTopic, timeMs, nextMirrorState);
        break;
      case PENDING_STOPPED:
        newMirrorTopic = MirrorTopic.pendingStopped(mirrorTopic, timeMs, request.promoted());
        break;
      case PENDING_MIRROR:
        MirrorTopic.State nextState = request.nextState() == null ? null : MirrorTopic.State.fromStateName(request.nextState());
        newMirrorTopic = MirrorTopic.pendingMirror(mirrorTopic, timeMs, nextState);
        break;
      case STOPPED:
        newMirrorTopic = MirrorTopic.stopped(mirrorTopic, timeMs, request.stoppedLogEndOffsets());
        break;
      case PENDING_REPAIR:
        newMirrorTopic = MirrorTopic.pendingRepairMirror(mirrorTopic, timeMs, request.mirrorTopicError());
        break;
      default:
        return new ApiError(Errors.INVALID_REQUEST, "Cannot transition mirror topic " + mirrorTopic.topicId() + " from " +
            mirrorTopic.mirrorState() + " to unknown state " + request.mirrorTopicState());
    }

    // A topic created in this call needs a full record that includes its name. An existing one
    // needs only a change record.
    if (isNewPendingMirrorTopic) {
      // The mirror topic did not exist before, so write a full record for it
      recordConsumer.accept(new ApiMessageAndVersion(MirrorTopic.toSnapshotRecord(newMirrorTopic, topic), (short) 0));
    } else {
      recordConsumer.accept(new ApiMessageAndVersion(MirrorTopic.toChangeRecord(newMirrorTopic), (short) 0));
    }
    return ApiError.NONE;
  }

  /**
   * Compare the current and proposed states to determine whether the state transition is acceptable.
   *
   * @param currentState state of the mirror topic in cache
   * @param proposedState requested state of the mirror topic to transition to
   * @return true if transition is allowed.
   */
  private boolean isAllowedStateChange(MirrorTopic.State currentState, MirrorTopic.State proposedState) {

    // No change is always allowed (idempotent)
    if (currentState == proposedState)
      return true;

    switch (currentState) {
      case MIRROR:
        return proposedState == MirrorTopic.State.PAUSED
            || proposedState == MirrorTopic.State.PENDING_STOPPED
            || proposedState == MirrorTopic.State.PENDING_SYNCHRONIZE
            || proposedState == MirrorTopic.State.FAILED;
      case PAUSED:
        return proposedState == MirrorTopic.State.MIRROR
            || proposedState == MirrorTopic.State.PENDING_REPAIR
            || proposedState == MirrorTopic.State.PENDING_STOPPED
            || proposedState == MirrorTopic.State.PENDING_SYNCHRONIZE
            || proposedState == MirrorTopic.State.FAILED;
      case FAILED:
        return proposedState == MirrorTopic.State.PAUSED
            || proposedState == MirrorTopic.State.PENDING_REPAIR
            || proposedState == MirrorTopic.State.PENDING_STOPPED;
      case PENDING_SYNCHRONIZE:
        return proposedState == MirrorTopic.State.PENDING_STOPPED
            || proposedState == MirrorTopic.State.PAUSED
            || proposedState == MirrorTopic.State.FAILED;
      case PENDING_STOPPED:
        return proposedState == MirrorTopic.State.STOPPED;
      case PENDING_MIRROR:
        return proposedState == MirrorTopic.State.MIRROR
            || proposedState == MirrorTopic.State.PENDING_STOPPED // FailOver
            || proposedState == MirrorTopic.State.PAUSED
            || proposedState == MirrorTopic.State.FAILED;
      case STOPPED:
        return proposedState == MirrorTopic.State.PENDING_MIRROR; // CONVERT_TO_PENDING_MIRROR
      case PENDING_REPAIR:
        return proposedState == MirrorTopic.State.MIRROR
            || proposedState == MirrorTopic.State.PAUSED
            || proposedState == MirrorTopic.State.PENDING_STOPPED
            || proposedState == MirrorTopic.State.FAILED;
      // Any state missing from the table is refused, and logged as an error.
      default:
        log.error("Unhandled current mirror topic state '" + currentState + "'");
        return false;
    }
  }

  /**
   * Add mirror topic metadata record if the topic was created with a persisted mirror state.
   *
   * @param topic the topic being created
   * @param topicId the id of the topic
   * @param recordConsumer consumer to append the record to
   * @return {@link ApiError#NONE} if successful otherwise an ApiError for the exception thrown
   */
  ApiError maybeAddMirrorTopicRecord(CreateTopicsRequestData.CreatableTopic topic, Uuid topicId, Consumer<ApiMessageAndVersion> recordConsumer) {
    if (topic.linkName() == null && topic.mirrorTopic() == null) {
      return ApiError.NONE;
    } else if (topic.linkName() == null || topic.mirrorTopic() == null) {
      return new ApiError(Errors.INVALID_REQUEST, "Link name and mirror topic name must be provided together");
    }

    try {
      // Any failure of the name check is turned into an ApiError instead of escaping to the
      // caller.
      ClusterLinkUtils.validateLinkNameOrThrow(topic.linkName());
    } catch (Throwable t) {
      return ApiError.fromThrowable(t);
    }

    Optional<Uuid> linkId = clusterLinkIdResolver.apply(topic.linkName());
    if (!linkId.isPresent()) {
      return new ApiError(Errors.CLUSTER_LINK_NOT_FOUND, "Cluster link " + topic.linkName() + " was not found.");
    }

    // The record starts the topic directly in MIRROR state, unlike the convert paths, which start
    // in PENDING_MIRROR. Replaying this record is what adds the topic to both maps.
    recordConsumer.accept(new ApiMessageAndVersion(
        new MirrorTopicRecord()
            .setMirrorTopicState(MirrorTopic.State.MIRROR.stateName())
            .setTopicName(topic.name())
            .setTopicId(topicId)
            .setClusterLinkId(linkId.get())
            .setClusterLinkName(topic.linkName())
            .setMirrorStartOffsets(topic.mirrorStartOffsets())
            .setSourceTopicId(topic.sourceTopicId())
            .setTimeMs(time.milliseconds())
            .setSourceTopicName(topic.mirrorTopic()), (short) 0));
    return ApiError.NONE;
  }

  /**
   * Fail the given mirror topic, it must be currently {@link MirrorTopic.State#MIRROR}
   * or {@link MirrorTopic.State#PENDING_SYNCHRONIZE}
   *
   * @param mirrorTopicId the mirror topic to fail
   * @param errorCode the error code to store against the mirror topic
   * @param recordConsumer consumer to append the state change record
   */
  void failMirrorTopic(Uuid mirrorTopicId, short errorCode, Consumer<ApiMessageAndVersion> recordConsumer) {
    MirrorTopic mirrorTopic = mirrorTopics.get(mirrorTopicId);
    if (mirrorTopic == null) {
      log.error("Could not fail mirror topic {} since it does not exist", mirrorTopicId);
    } else if (mirrorTopic.mirrorState() != MirrorTopic.State.MIRROR &&
        mirrorTopic.mirrorState() != MirrorTopic.State.PENDING_SYNCHRONIZE) {
      log.info("Not failing mirror topic {} since it is not currently active", mirrorTopicId);
    } else {
      MirrorTopic failed = MirrorTopic.failed(mirrorTopic, time.milliseconds(), errorCode);
      recordConsumer.accept(new ApiMessageAndVersion(MirrorTopic.toChangeRecord(failed), (short) 0));
    }
  }

  /**
   * Unlink all mirror topics from the given cluster link.
   * This will remove the mirror topic metadata.
   *
   * @param deletedLinkId the unique id of the mirror link to unlink
   * @param deletedLinkName the name of the mirror link to unlink
   */
  void unLinkMirrorTopics(Uuid deletedLinkId, String deletedLinkName) {
    Set<Uuid> mirrorTopicIds = linksToMirrorTopics.remove(deletedLinkId);
    if (mirrorTopicIds != null) {
      log.info("Removing mirror topic metadata for {} topics due to deleted cluster link {} with ID {}.",
          mirrorTopicIds.size(), deletedLinkName, deletedLinkId);
      mirrorTopicIds.forEach(mirrorTopics::remove);
      if (log.isDebugEnabled()) {
        log.debug("Removed mirror topic metadata for topic IDs {}.", mirrorTopicIds);
      }
    }
  }

  /**
   * Remove mirror metadata associated with the deleted topic.
   *
   * @param topicIdToRemove id of the topic to remove mirror metadata for
   * @param topicName name of the deleted topic
   */
  void deleteMirrorTopic(Uuid topicIdToRemove, String topicName) {
    MirrorTopic mirrorTopic = mirrorTopics.remove(topicIdToRemove);
    if (mirrorTopic != null) {
      log.info("Removing mirror state from topic {} with ID {}", topicName, topicIdToRemove);
      Set<Uuid> mirrorTopicsUsingLink = linksToMirrorTopics.get(mirrorTopic.linkId());
      if (mirrorTopicsUsingLink != null) {
        mirrorTopicsUsingLink.remove(topicIdToRemove);
      }
    }
  }

  /**
   * Replay a record indicating a topic is a mirror topic.
   */
  public void replay(MirrorTopicRecord record) {
    // maintain the topic id to cluster link id map
    TimelineHashSet<Uuid> mirrorTopics = linksToMirrorTopics.computeIfAbsent(
        record.clusterLinkId(), __ -> new TimelineHashSet<>(snapshotRegistry, 0));
    mirrorTopics.add(record.topicId());

    // put replaces any earlier entry for the same topic id, so replaying a full record for an
    // existing mirror overwrites its state.
    this.mirrorTopics.put(record.topicId(), MirrorTopic.fromRecord(record));

    log.info("Created mirror topic {} with topic ID {}, link name {}, and link ID {}.",
        record.topicName(), record.topicId(), record.clusterLinkName(), record.clusterLinkId());
  }

  /**
   * Replay a record indicating a mirror topic changed its desired state.
   */
  public void replay(MirrorTopicChangeRecord record) {
    MirrorTopic.State state = MirrorTopic.State.fromStateName(record.mirrorTopicState());
    MirrorTopic currentMirrorTopic = mirrorTopics.get(record.topicId());
    // A change record is only valid after its full record, so a missing topic means the records
    // were applied out of order.
    if (currentMirrorTopic == null) {
      // This is unexpected, so we throw
      throw new IllegalStateException("Attempting to update unknown mirror topic " + record.topicId());
    }
    MirrorTopic newMirrorTopic;
    switch (state) {
      case MIRROR:
        newMirrorTopic = MirrorTopic.mirror(currentMirrorTopic,
            record.timeMs(), record.mirrorStartOffsets());
        break;
      case PAUSED:
        MirrorTopic.State pendingSynchronizeNextState = record.nextState() == null ? null :
            MirrorTopic.State.fromStateName(record.nextState());
        // Unlike alterMirrorState, the state before pausing and the start offsets come from the
        // record, so the stored state matches exactly what was written.
        newMirrorTopic = MirrorTopic.paused(currentMirrorTopic, record.timeMs(),
            record.topicLevelPause(), record.linkLevelPause(),
            MirrorTopic.State.fromStateName(record.previousToPausedState()), record.mirrorStartOffsets(), record.mirrorTopicError(), pendingSynchronizeNextState);
        break;
      case FAILED:
        newMirrorTopic = MirrorTopic.failed(currentMirrorTopic, record.timeMs(), record.mirrorTopicError());
        break;
      case PENDING_SYNCHRONIZE:
        MirrorTopic.State nextMirrorState = record.nextState() == null ? null : MirrorTopic.State.fromStateName(record.nextState());
        newMirrorTopic = MirrorTopic.pendingSynchronize(currentMirrorTopic, record.timeMs(), nextMirrorState);
        break;
      case PENDING_STOPPED:
        newMirrorTopic = MirrorTopic.pendingStopped(currentMirrorTopic, record.timeMs(), record.promoted());
        break;
      case PENDING_MIRROR:
        MirrorTopic.State nextState = record.nextState() == null ? null : MirrorTopic.State.fromStateName(record.nextState());
        newMirrorTopic = MirrorTopic.pendingMirror(currentMirrorTopic, record.timeMs(), nextState);
        break;
      case STOPPED:
        newMirrorTopic = MirrorTopic.stopped(currentMirrorTopic, record.timeMs(), record.stoppedLogEndOffsets());
        break;
      case PENDING_REPAIR:
        newMirrorTopic = MirrorTopic.pendingRepairMirror(currentMirrorTopic, record.timeMs(), record.mirrorTopicError());
        break;
      default:
        // This is unexpected, we have hit some unknown state
        throw new RuntimeException("Cannot update mirror topic state for topic ID " + record.topicId() + ", unknown mirror state " + record.mirrorTopicState());
    }
    log.info("Updating mirror topic {} from {} to {}",
        newMirrorTopic.topicId(), currentMirrorTopic.mirrorState(), state);
    // The new object replaces the old one under the same topic id. No state change affects link
    // membership.
    mirrorTopics.put(record.topicId(), newMirrorTopic);
  }
}
