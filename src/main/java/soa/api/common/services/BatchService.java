package soa.api.common.services;

/**
 * An asynchronous or scheduled execution (scheduler.info-async): its ticket, schedule, time zone and, through Bean, its outcome.
 */
public class BatchService extends Bean {

    private String ticket = null;
    private String scheduled = null;
    private String timezone = null;

    public String getTicket() {
        return ticket;
    }

    public String getScheduled() {
        return scheduled;
    }

    public String getTimezone() {
        return timezone;
    }

}
