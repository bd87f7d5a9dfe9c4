/*
 * Holds one state per AppPermission in an array indexed by ordinal, and reports Granted for any
 * permission never set.
 */
package com.lorsatia.tbird.persistentStore.entity;

public final class PermissionStates {
    private PermissionStates.PermissionState[] states;

    public PermissionStates() {
        // Sized from the enum so every constant has a slot; each slot starts null.
        states = new PermissionStates.PermissionState[AppPermission.values().length];
    }

    public final PermissionStates.PermissionState getState(AppPermission permission) {
        return states[permission.ordinal()] == null ?
                PermissionStates.PermissionState.Granted : states[permission.ordinal()];
    }

    /**
     * Only Granted or NotGranted can be stored, and Unknown throws IllegalArgumentException. A
     * null state or a null permission throws NullPointerException.
     */
    public final void setState(AppPermission permission, PermissionStates.PermissionState state) throws IllegalArgumentException {
        switch (state) {
            case Granted:
            case NotGranted:
                states[permission.ordinal()] = state;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public enum PermissionState {
        Granted(0),

        NotGranted(1),

        Unknown(2);

        private final int code;

        PermissionState(int code) {
            this.code = code;
        }
    }
}
