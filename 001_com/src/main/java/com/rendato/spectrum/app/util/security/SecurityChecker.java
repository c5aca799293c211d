/*
 * Decides read and write access by evaluating one boolean expression against a
 * SecurityEvaluationContext. Before each evaluation it sets the context's permission level, with 2
 * meaning write and 1 meaning read. Any Throwable raised during evaluation is printed and counted
 * as a denial.
 */
package com.rendato.spectrum.app.util.security;

import com.rendato.util.expression.ExpressionNode;

/**
 * Checker for read and write permissions
 */
public class SecurityChecker {
    /**
     * The evaluate result is cast to Boolean, so the expression must produce a Boolean to grant
     * anything.
     */
    ExpressionNode evaluator;

    public SecurityChecker(ExpressionNode evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * Evaluates the read and write permissions of the given user.
     *
     * @return 2 if write access is granted, 1 if only read access is granted, 0 otherwise
     */
    public int getPermissions(UserSecurity userSec) {
        SecurityEvaluationContext context = new SecurityEvaluationContext(userSec);
        return getPermissions(context);
    }

    public int getPermissions(SecurityEvaluationContext context) {

        int permissions = 0;

        try {
            // Write is tried first because it outranks read, and read is asked only if write
            // fails.
            context.setPermission(2);
            if (((Boolean) this.evaluator.evaluate(context))) {
                permissions = 2;
            } else {
                context.setPermission(1);
                if (((Boolean) this.evaluator.evaluate(context))) {
                    permissions = 1;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return permissions;
    }

    public boolean canRead(SecurityEvaluationContext context) {
        try {
            // The context keeps this level after the call, so a caller reusing it sees 1.
            context.setPermission(1);
            return (Boolean) this.evaluator.evaluate(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean canWrite(SecurityEvaluationContext context) {
        try {
            context.setPermission(2);
            return (Boolean) this.evaluator.evaluate(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return this.evaluator.toString();
    }
}
