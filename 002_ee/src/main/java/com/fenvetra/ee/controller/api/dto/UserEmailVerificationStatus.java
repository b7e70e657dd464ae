/*
 * Enumerates a user's email verification progress: not yet started, started, or completed.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UserEmailVerificationStatus {
    NOT_STARTED,
    STARTED,
    COMPLETED
}
