package soa.api;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import soa.api.common.Extra;
import soa.api.geohish.GeohashCell;
import soa.api.geohish.Place;
import soa.api.profiler.DayGrid;
import soa.api.profiler.MonthGrid;
import soa.api.profiler.heat.DayHeatGrid;
import soa.api.profiler.heat.HeatGeohashes;
import soa.api.profiler.heat.MonthHeatGrid;
import soa.api.user.Account;
import soa.api.util.DateFormater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SDK's data helpers: DateFormater, the geofence rules of Place and GeohashCell, and the profiler grids. */
public class GeoQDataHelpersTest {

    private static final Gson GSON = new Gson();

    private static String now(String pattern, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(new Date()).toUpperCase();
    }

    @Test
    public void dateFormaterParsesFormatsConvertsZonesAndChecksDates() {
        assertEquals("2030-03-15 11:00:00", DateFormater.getFechaTimezone("2030-03-15 12:00:00", DateFormater.MK_FECHA_ORACLE1, "Europe/Madrid", "UTC"));
        assertEquals("2030-07-15 10:00:00", DateFormater.getFechaTimezone("2030-07-15 12:00:00", DateFormater.MK_FECHA_ORACLE1, "Europe/Madrid", "UTC"));
        Date utc = DateFormater.getFechaTimezone("2030-03-15 23:30:00", DateFormater.MK_FECHA_ORACLE1, "UTC");
        assertEquals("2030-03-16 08:30", DateFormater.getFechaTimezone(utc, "yyyy-MM-dd HH:mm", "Asia/Tokyo"));
        assertEquals("15-MAR-2030", DateFormater.getFecha("15/03/2030", DateFormater.MK_FECHA, DateFormater.MK_FECHA_ORACLE2));
        Date local = DateFormater.getFecha("15/03/2030 08:05:09", DateFormater.MK_FECHA_COMPLETA);
        assertEquals("20300315080509", DateFormater.getFecha(local, DateFormater.MK_FECHA_USA));
        assertEquals("TO_DATE('2030-03-15 08:05:09','YYYY-MM-DD HH24:MI:SS')", DateFormater.sql(local));
        assertEquals(3, DateFormater.diferenciaFechas(DateFormater.getFecha("15/03/2030 13:01:00", DateFormater.MK_FECHA_COMPLETA),
                DateFormater.getFecha("15/03/2030 10:59:00", DateFormater.MK_FECHA_COMPLETA)));

        assertTrue(DateFormater.comprobar("15/03/2030 8:30") && DateFormater.comprobar("5-3-2030"));
        assertFalse(DateFormater.comprobar("15/13/2030") || DateFormater.comprobar("32/01/2030") || DateFormater.comprobar("15/03/2030 24:00"));
        assertFalse(DateFormater.comprobar("15/00/2030") || DateFormater.comprobar("5/00/2030"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        assertTrue(DateFormater.comprobar("15/03/2030 8:30", true) && !DateFormater.comprobar("04/07/2001 18:45", true));
        Locale.setDefault(locale);
        assertTrue(DateFormater.comprobarFecha("15/03/2030") && !DateFormater.comprobarFecha("1/1/2030"));
        assertTrue(DateFormater.isLogical("29/02/2028", "/") && !DateFormater.isLogical("29/02/2030", "/"));
        assertFalse(DateFormater.isLogical("31/13/2030", "/") || DateFormater.isLogical("31/00/2030", "/"));
    }

    @Test
    public void placeIsActiveInsideAnEventWindowOnItsDays() {
        Place place = GSON.fromJson("{'events':[{'from':'2000-01-01 00:00:00','to':'2000-12-31 23:59:59'}]}", Place.class);
        assertFalse(place.isActive("UTC"));
        place.addEvent(GSON.fromJson("{'from':'2000-01-01 00:00:00','to':'2999-12-31 23:59:59'}", soa.api.common.Event.class));
        assertTrue(place.isActive("UTC"));
        place.setDays("SATURDAY SUNDAY MONDAY TUESDAY WEDNESDAY THURSDAY FRIDAY".replace(now("EEEE", "UTC"), ""));
        assertFalse(place.isActive("UTC"));
        place.setEvents(Collections.emptyList());
        place.setDays(null);
        assertFalse(place.isActive("UTC"));
    }

    @Test
    public void geohashCellIsActiveInItsHoursInTheGivenZone() {
        String hour = now("HH", "Asia/Tokyo");
        GeohashCell cell = GSON.fromJson("{'timeFrom':'" + hour + ":00','timeTo':'" + hour + ":59'}", GeohashCell.class);
        assertTrue(cell.isActive("Asia/Tokyo"));
        assertFalse(cell.isActive("America/New_York"));
        cell.setTimeTo(null);
        cell.setDays(now("EEEE", "America/New_York").toLowerCase());
        assertTrue(cell.isActive("America/New_York"));
    }

    @Test
    public void placeAndCellTakeTheWeekdayInTheGivenZone() {
        TimeZone zone = TimeZone.getDefault();
        // 25 hours apart, so these two zones never share a weekday
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            String days = "{'days':'" + now("EEEE", "Pacific/Pago_Pago") + "'}";
            assertTrue(GSON.fromJson(days, Place.class).isActive("Pacific/Pago_Pago"));
            assertTrue(GSON.fromJson(days, GeohashCell.class).isActive("Pacific/Pago_Pago"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void geohabitGridsKeepThreeRepeatsAndTheHighestLevel() {
        DayGrid day = new DayGrid();
        List<Extra> first = Collections.singletonList(new Extra("hora", "08"));
        List<Extra> third = Collections.singletonList(new Extra("hora", "20"));
        assertTrue(day.addGeohabit(7, first) && day.addGeohabit(7, null) && day.addGeohabit(7, third));
        assertFalse(day.addGeohabit(7, first));
        assertTrue(day.addGeohabit(8, null));
        assertEquals(Arrays.asList(7, 7, 7, 8), day.getGeohabits());
        assertSame(third, day.getMetadata().get(7));

        MonthGrid month = new MonthGrid();
        month.addGeohabit(7, "medium", null);
        month.addGeohabit(7, "low", null);
        assertEquals("medium", month.getLevels().get(7));
        month.addGeohabit(7, "high", null);
        month.addGeohabit(7, "medium", null);
        assertEquals("high", month.getLevels().get(7));
        assertEquals(Collections.singletonList(7), month.getGeohabits());
    }

    @Test
    public void heatGridsKeepTheirTopGeohashesPerRange() {
        DayHeatGrid day = new DayHeatGrid();
        for (int i = 0; i < 10; i++) {
            day.addHeatGeohash(DayHeatGrid.MORNING, "g" + i, 1000 + i);
        }
        day.addHeatGeohash(DayHeatGrid.MORNING, "g0", 2000);
        day.addHeatGeohash(DayHeatGrid.MORNING, "nuevo", 3000);
        day.addHeatGeohash(DayHeatGrid.NIGHT, "g1", 3000);
        assertEquals(10, day.getGeohashMorning().size());
        assertFalse(day.getGeohashMorning().containsKey("g1"));
        assertEquals(2, day.getGeohashMorning().get("g0").intValue());
        assertEquals(1, day.getGeohashNight().size());
        assertNull(day.getGeohashAfternoon());

        MonthHeatGrid month = new MonthHeatGrid();
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, month.addHeatGeohash(MonthHeatGrid.AFTERNOON, "g" + i));
        }
        assertEquals(5, month.addHeatGeohash(MonthHeatGrid.AFTERNOON, "g6"));
        assertFalse(month.getGeohashAfternoon().containsKey("g6"));
        assertEquals(0, month.addHeatGeohash(4, "g1"));

        HeatGeohashes heats = new HeatGeohashes(Arrays.asList("a", "b"), null, Collections.singletonList("c"));
        assertArrayEquals(new String[] {"a,b", "", "c"}, heats.formatToRecord());
    }

    @Test
    public void accountCsvLineListsItsLayers() {
        Account account = new Account();
        account.setLayers(new String[] {"layer-1", "layer-2"});
        assertEquals("[layer-1, layer-2]", account.formatToRecord()[10]);
    }
}
