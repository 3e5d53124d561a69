/*
 * Checks the JSON form of task beans with Jackson in both directions. Requests built from
 * TaskMigrateGuest, TaskDeletePool and TaskCloneGuest are serialised and compared as trees with
 * expected objects, so key order does not matter but every key and value does. An answer holding
 * one list per request type is then read into TasksSeldenor, and each item's getId gives the id of
 * the object the task works on, not the task_id.
 */
package es.seldenor.client.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TaskResultType;
import es.seldenor.client.enumType.TaskStatus;
import es.seldenor.client.tasks.guest.TaskCloneGuest;
import es.seldenor.client.tasks.guest.TaskMigrateGuest;
import es.seldenor.client.tasks.guest.TaskMigrateGuestInfo;
import es.seldenor.client.tasks.pool.TaskDeletePool;
import es.seldenor.client.tasks.pool.TaskDeletePoolInfo;

import org.junit.jupiter.api.Test;

/** Tasks as the client posts them to tasks/create and reads them back from GET tasks. */
class TasksJsonTest {

    /**
     * One mapper with default settings, shared by both tests; no modules or features are
     * configured, so the beans' own annotations and accessors alone decide the JSON.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void requestsCarryTheCommonKeysTheirTypeAndIds() throws Exception {
        TaskMigrateGuest migrate = new TaskMigrateGuest();
        migrate.setGuest_id("vm1");
        migrate.setHost_id("h2");
        migrate.setRetries("0");
        migrate.setRepeat(TaskRepeatPolicy.never);
        // The four common keys retries, repeat, when and expiration appear even though when and
        // expiration were never set; they are written as empty strings, not left out or null.
        // retries is written as the string "0", while the answer below carries it as a number.
        assertEquals(mapper.readTree("{\"retries\":\"0\",\"repeat\":\"never\",\"when\":\"\",\"expiration\":\"\","
                + "\"type\":\"guest_migrate\",\"guest_id\":\"vm1\",\"host_id\":\"h2\"}"),
                mapper.readTree(mapper.writeValueAsString(migrate)));

        TaskDeletePool pool = new TaskDeletePool();
        pool.setPool_id("p1");
        pool.setRetries("0");
        pool.setRepeat(TaskRepeatPolicy.never);
        // Only pool_id follows the common keys and type pool_delete, so each request class writes
        // just the ids it declares.
        assertEquals(mapper.readTree("{\"retries\":\"0\",\"repeat\":\"never\",\"when\":\"\",\"expiration\":\"\","
                + "\"type\":\"pool_delete\",\"pool_id\":\"p1\"}"),
                mapper.readTree(mapper.writeValueAsString(pool)));

        TaskCloneGuest clone = new TaskCloneGuest();
        clone.setGuest_id("tpl");
        clone.setClone_id("c1");
        clone.setDescription("d");
        clone.setRetries("0");
        clone.setRepeat(TaskRepeatPolicy.never);
        // Before setCopy_uuid the key is already present with an empty string, so the server
        // always gets copy_uuid; after the setter it carries the value given.
        assertEquals("", mapper.readTree(mapper.writeValueAsString(clone)).get("copy_uuid").textValue());
        clone.setCopy_uuid("uuid-1");
        assertEquals("uuid-1", mapper.readTree(mapper.writeValueAsString(clone)).get("copy_uuid").textValue());
    }

    @Test
    void tasksAnswerBindsEachListUnderTheRequestTypeWithItsIdKey() throws Exception {
        // Each list sits under its request type name, and each item pairs task_id with the id key
        // of its own object (guest_id, pool_id, physical_disk_id); current_try and retries are
        // JSON numbers here.
        String answer = "{\"guest_migrate\":[{\"task_id\":\"t1\",\"guest_id\":\"vm1\",\"host_id\":\"h2\",\"action\":\"\","
                + "\"state\":\"running\",\"result\":\"pending\",\"result_msg\":\"\",\"execution\":\"2015-01-01 10:00:00\","
                + "\"current_try\":1,\"retries\":0}],"
                + "\"pool_delete\":[{\"task_id\":\"t2\",\"pool_id\":\"p1\",\"action\":\"\",\"state\":\"completed\","
                + "\"result\":\"error\",\"result_msg\":\"failed~trace\",\"execution\":\"2015-01-01 10:00:05\","
                + "\"current_try\":1,\"retries\":0}],"
                + "\"release_disk\":[{\"task_id\":\"t3\",\"physical_disk_id\":\"sdb\",\"action\":\"\",\"state\":\"pending\","
                + "\"result\":\"pending\",\"result_msg\":\"\",\"execution\":\"\",\"current_try\":0,\"retries\":0}]}";
        // The anonymous TypeReference subclass names a non-generic type, so it binds just as
        // TasksSeldenor.class would.
        TasksSeldenor tasks = mapper.readValue(answer, new TypeReference<TasksSeldenor>() {
        });

        TaskMigrateGuestInfo migrate = tasks.getGuest_migrate().get(0);
        // getId yields the guest_id "vm1", not the task_id "t1".
        assertEquals("vm1", migrate.getId());
        assertEquals("h2", migrate.getHost_id());
        assertEquals(TaskStatus.running, migrate.getState());

        TaskDeletePoolInfo pool = tasks.getPool_delete().get(0);
        assertEquals("t2", pool.getTask_id());
        // For a pool task getId and getObject both give pool_id "p1", while getTask_id keeps "t2".
        assertEquals("p1", pool.getId());
        assertEquals("p1", pool.getObject());
        assertEquals(TaskStatus.completed, pool.getState());
        assertEquals(TaskResultType.error, pool.getResult());
        // The message comes back as sent, tilde included, with no splitting.
        assertEquals("failed~trace", pool.getResult_msg());
        assertEquals("2015-01-01 10:00:05", pool.getExecution());
        // The numbers 1 and 0 are read into long fields.
        assertEquals(1L, pool.getCurrent_try());
        assertEquals(0L, pool.getRetries());

        // The release_disk item takes its id from physical_disk_id, and the state string "pending"
        // binds to TaskStatus.pending.
        assertEquals("sdb", tasks.getRelease_disk().get(0).getId());
        assertEquals(TaskStatus.pending, tasks.getRelease_disk().get(0).getState());
    }
}
