package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The operator's console (see {@link ConsolePrivilegesTest}) lacks the administrator's items. */
@Timeout(300)
class ConsoleOperatorPrivilegesTest {

    @Test
    void operatorLacksTheAdministratorsItems() throws Exception {
        assertEquals("books off, announce hidden off", ConsolePrivilegesTest.items("operator"));
    }
}
