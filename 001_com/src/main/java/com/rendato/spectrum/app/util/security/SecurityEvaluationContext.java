package com.rendato.spectrum.app.util.security;

import com.rendato.util.expression.EvaluationContext;

/**
 * Evaluation context of security string expressions: the user whose access is checked, and the
 * permission level asked for (1 read, 2 write).
 */
public class SecurityEvaluationContext extends EvaluationContext {
    private UserSecurity userSecurity;
    private int permission;

    public SecurityEvaluationContext(UserSecurity userSecurity) {
        this.userSecurity = userSecurity;
    }

    public UserSecurity getUserSecurity() {
        return userSecurity;
    }

    /**
     * @param permission 1 for read, 2 for write access.
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }
}
