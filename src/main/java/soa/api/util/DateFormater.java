/*
 * Static helpers that check, parse, format and convert dates between string patterns, time zones
 * and SQL expression text. The pattern constants are passed to SimpleDateFormat instances that
 * each method creates for its own call, so callers share no formatter state. The string-parsing
 * methods print the stack trace and return null on failure, while most Date-formatting methods
 * return an empty string for a null date. The four-argument getFechaTimezone chains the
 * string-to-Date overload, which reads the text as UTC, then shifts by the input zone's offset and
 * hands off to the Date-to-string overload for the output zone. The hand-written comprobar
 * validator rebuilds its input as d/M/yyyy H:mm text before an optional check that the date lies
 * after the current moment.
 */
package soa.api.util;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateFormater {

	/**
	 * In this pattern the day sits at offsets 0–1 and the year at 6–9; the dd-MMM-yyyy branch of
	 * getFecha slices its output at exactly those offsets, so changing this pattern breaks that
	 * branch.
	 */
	public final static String MK_FECHA = "dd/MM/yyyy";
	public final static String MK_DIA = "dd";
	public final static String MK_MES = "MM";
	public final static String MK_ANIO = "yyyy";
	public final static String MK_HORA = "HHmmss";
	public final static String MK_FECHA_USA = "yyyyMMddHHmmss";
	public final static String MK_FECHA_USA_CORTA = "yyyyMMdd";
	public final static String MK_FECHA_SIN_SEP = "ddMMyyyyHHmmss";
	public final static String MK_FECHA_COMPLETA = "dd/MM/yyyy HH:mm:ss";
    /**
     * SS is the millisecond field with a two-digit minimum, so 5 ms formats as "05" but 123 ms as
     * "123"; output length is therefore 16 or 17 characters.
     */
    public final static String MK_FECHA_CORTA = "ddMMyyyyHHmmssSS";
    public final static String MK_FECHA_ORACLE1 = "yyyy-MM-dd HH:mm:ss";
    /**
     * getFecha(String, String, String) checks for this exact text and builds upper-case English
     * month abbreviations itself instead of using the locale's MMM names.
     */
    public final static String MK_FECHA_ORACLE2 = "dd-MMM-yyyy";
    public final static String MK_FECHA_GUIONES = "dd-MM-yyyy";
	public final static String MK_FECHA_SAVVION_CHAR_255 = "dd-MM-yyyy HH:mm";
	public static final String MK_FECHA_HSQL = "dd-MM-yyyy HH:mm:ss";
    public static final String MK_FECHA_VOILAPP_REDIS = "yyyy-MM-dd_HH-mm";
    public static final String MK_FECHA_VOILAPP_DAY_REDIS = "yyyy-MM-dd";
    public static final String MK_FECHA_VOILAPP_DAY_AND_HOUR_REDIS = "yyyy-MM-dd_HH";
	public final static String MK_FECHA_VOILAPP = MK_FECHA_ORACLE1;
	public final static String MK_FECHA_VOILAPP_DAY = "yyyy-MM-dd";


    /**
     * Same validation as the two-argument form, without the check that the date lies in the
     * future.
     */
    public static boolean comprobar(String fecha) {
    	boolean val = comprobar(fecha, false);
		return val;
    }

    /**
     * Validates a date written as d/M/yyyy (separators '/' or '-'), optionally
     * followed by a time H:mm or HH:mm. When despuesHoy is set, the date must
     * also be later than the current moment.
     */
    public static boolean comprobar( String fecha, boolean despuesHoy ) {

    	boolean correcto = false;
    	Date fech_act = new Date();
		// The length is read before any null check, so a null argument throws NullPointerException
		// here.
		int longi = fecha.length();

		if ( longi > 0 ) {
			int espacio;
			fecha = fecha.trim();
			// The length is taken again after trimming; a string of only spaces passes the first
			// check but trims to length 0, fails the range test below, and leaves correcto false.
			longi = fecha.length();

			// The two ranges together admit trimmed lengths 8 to 26; 8 is the shortest accepted
			// form, d/M/yyyy, and anything outside the range returns false without further checks.
			if (((longi > 7) && (longi < 11)) || ((longi >= 11) && (longi < 27))) {

				// single-digit day
				if (((fecha.charAt(0) > '0') && (fecha.charAt(0) <= '9'))
						&& ((fecha.charAt(1) == '-') || (fecha.charAt(1) == '/'))) {

					// First branch: a single-digit day 1–9 followed directly by '/' or '-'. A
					// leading '0' never enters here and is handled by the two-digit-day branch.
					String dia_intro = fecha.substring(0, 1);

					// single-digit month
					if (((fecha.charAt(2) > '0') && (fecha.charAt(2) <= '9'))
							&& ((fecha.charAt(3) == '-') || (fecha.charAt(3) == '/'))) {

						String mes_intro = fecha.substring(2, 3);

						// The year must begin with 1 or 2, limiting it to 1000–2999; the length
						// test is already guaranteed by the range check above.
						if ((longi>=8) && ((fecha.charAt(4) == '1') || (fecha.charAt(4) == '2'))) {

							if ((fecha.charAt(5) >= '0') && (fecha.charAt(5) <= '9')) {

								if ((fecha.charAt(6) >= '0') && (fecha.charAt(6) <= '9')){

									if ((fecha.charAt(7) >= '0') && (fecha.charAt(7) <= '9')) {

										// With nothing after the year, a default time is appended
										// so the text matches the "d/M/yyyy H:mm" pattern that the
										// future check parses.
										if (longi == 8) {
											String anyo_intro = fecha.substring(4);

											correcto = true;
											// The rebuilt text is used only by the future check
											// below; the method returns just the flag, not this
											// string.
											fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + " 9:00";
											System.out.println(fecha);
										} else {

											espacio = fecha.indexOf(' ');

											// The first space must sit immediately after the
											// four-digit year, which is offset 8 in the d/M/yyyy
											// layout.
											if (espacio == 8) {

												String anyo_intro = fecha.substring(4, 7+1);
												char dChar2;
												// Skips the run of spaces between date and time, so
												// several spaces are allowed. Tracing one space at
												// 8: the loop reads 8 and 9 and ends at 10, and the
												// decrement leaves 9. Because the string was
												// trimmed, a non-space always follows and charAt
												// never runs past the end.
												do { dChar2 = fecha.charAt(espacio); espacio++; } while (dChar2 == ' ');
												espacio--;
												String hora = fecha.substring(espacio);

												int longi_hora = hora.length();

												// Only H:mm (4 characters) or HH:mm (5 characters)
												// are accepted as the time part.
												if ((longi_hora != 4) && (longi_hora != 5)) {
													correcto = false;
												} else {

													if ( (hora.charAt(0) >= '0') &&
														 (hora.charAt(0) <= '9') ) {

														// A ':' in second position selects the
														// one-digit-hour form. The length test on the next
														// lines keeps "7:05x" from being read as valid.
														if (hora.charAt(1) == ':') {

															String hora_intro = hora.substring(0, 1);

															if ((hora.charAt(2) >= '0') && (hora.charAt(2) <= '5')) {
																if ( (hora.charAt(3) >= '0') && (hora.charAt(3) <= '9') && (longi_hora == 4)) {

																	String min_intro = hora.substring(2, 4);

																	correcto = true;

																	fecha = dia_intro + '/' + mes_intro + '/'
																	+ anyo_intro + ' ' + hora_intro + ':' + min_intro;

																	System.out.println(fecha);
																} else {
																	correcto = false;
																}
															} else {
																correcto = false;
															}
														} else {
															// Two-digit hour form: the first digit is limited to
															// 0–2, and the test below rejects 24–29, leaving
															// 00–23.
															if ( (hora.charAt(0) >= '0') && (hora.charAt(0) <= '2') &&
																 (hora.charAt(1) >= '0') && (hora.charAt(1) <= '9') ) {
																if (hora.charAt(2) == ':') {
																	if ((hora.charAt(0) == '2') && (hora.charAt(1) > '3')) {
																		correcto = false;
																	} else {
																		String hora_intro = hora.substring(0, 2);
																		// Minutes' tens digit 0–5 with total length 5, so
																		// minutes run 00–59.
																		if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '5') && (longi_hora == 5)) {

																			if ((hora.charAt(4) >= '0') && (hora.charAt(4) <= '9')) {

																				String min_intro = hora.substring(3, 5);

																				correcto = true;

																				fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																				System.out.println(fecha);
																			} else {
																				correcto = false;
																			}
																		} else {
																			correcto = false;
																		}
																	}
																} else {
																	correcto = false;
																}
															} else {
																correcto = false;
															}
														}
													} else {
														correcto = false;
													}
												}
											} else {
												correcto = false;
											}
										}
									} else {
										correcto = false;
									}
								} else {
									correcto = false;
								}
							} else {
								correcto = false;
							}
						} else {
							correcto = false;
						}
					} else if (((fecha.charAt(2) != '0') && (fecha.charAt(2) != '1'))
							|| (fecha.charAt(3) < '0') || (fecha.charAt(3) > '9')
							|| ((fecha.charAt(4) != '-') && (fecha.charAt(4) != '/'))) {
						correcto = false;
					} else if (((fecha.charAt(2) == '1') && (fecha.charAt(3) < '3'))
							|| ((fecha.charAt(2) == '0') && (fecha.charAt(3) > '0') && (fecha.charAt(3) <= '9'))) {

						// two-digit month
						String mes_intro = fecha.substring(2, 4);

						// With a one-digit day and a two-digit month, the year occupies offsets
						// 5–8, so the date part is 9 characters long.
						if ((longi >= 9) && ((fecha.charAt(5) == '1') || (fecha.charAt(5) == '2'))) {
							if ((fecha.charAt(6) >= '0') && (fecha.charAt(6) <= '9')) {
								if ((fecha.charAt(7) >= '0') && (fecha.charAt(7) <= '9')) {
									if ((fecha.charAt(8) >= '0') && (fecha.charAt(8) <= '9')) {

										if (longi == 9) {
											String anyo_intro = fecha.substring(5, 9);

											correcto = true;
											fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + " 9:00";
											System.out.println(fecha);
										} else {

											espacio = fecha.indexOf(' ');

											// The time separator must follow the year at offset 9
											// in the d/MM/yyyy layout.
											if (espacio == 9) {

												String anyo_intro = fecha.substring(5, 9);
												char dChar2;
												do { dChar2 = fecha.charAt(espacio); espacio++; } while (dChar2 == ' ');
												espacio--;
												String hora = fecha.substring(espacio);

												int longi_hora = hora.length();

												if ((longi_hora != 4) && (longi_hora != 5)) {
													correcto = false;
												} else {
													if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '9')) {
														if (hora.charAt(1) == ':') {
															String hora_intro = hora.substring(0, 1);
															if ((hora.charAt(2) >= '0') && (hora.charAt(2) <= '5')) {
																if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '9') && (longi_hora == 4)) {
																	String min_intro = hora.substring(2, 4);
																	correcto = true;
																	fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																	System.out.println(fecha);
																} else {
																	correcto = false;
																}
															} else {
																correcto = false;
															}
														} else {
															if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '2') &&
																(hora.charAt(1) >= '0') && (hora.charAt(1) <= '9')) {
																if (hora.charAt(2) == ':') {
																	if ((hora.charAt(0) == '2') && (hora.charAt(1) > '3')) {
																		correcto = false;
																	} else {
																		String hora_intro = hora.substring(0, 2);
																		if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '5') && (longi_hora == 5)) {
																			if ((hora.charAt(4) >= '0') && (hora.charAt(4) <= '9')) {
																				String min_intro = hora.substring(3, 5);
																				correcto = true;
																				fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																				System.out.println(fecha);
																			} else {
																				correcto = false;
																			}
																		} else {
																			correcto = false;
																		}
																	}
																} else {
																	correcto = false;
																}
															} else {
																correcto = false;
															}
														}
													} else {
														correcto = false;
													}
												}
											} else {
												correcto = false;
											}
										}
									} else {
										correcto = false;
									}
								} else {
									correcto = false;
								}
							} else {
								correcto = false;
							}
						} else {
							correcto = false;
						}
					} else {
						correcto = false;
					}
				} else if ((fecha.charAt(0) >= '0') && (fecha.charAt(0) < '4')
						&& (fecha.charAt(1) >= '0') && (fecha.charAt(1) <= '9')
						&& ((fecha.charAt(2) == '-') || (fecha.charAt(2) == '/'))) {

					// two-digit day
					if ((fecha.charAt(0) == '3') && (fecha.charAt(1) > '1')) {
						correcto = false;
					} else if ((fecha.charAt(0) != '0') || (fecha.charAt(1) != '0')) {

						String dia_intro = fecha.substring(0, 2);

						// single-digit month
						if (((fecha.charAt(3) > '0') && (fecha.charAt(3) <= '9'))
								&& ((fecha.charAt(4) == '-') || (fecha.charAt(4) == '/'))) {

							String mes_intro = fecha.substring(3, 4);

							// With a two-digit day and a one-digit month, the year occupies
							// offsets 5–8, and the time separator is expected at 9.
							if ((longi >= 9) && ((fecha.charAt(5) == '1') || (fecha.charAt(5) == '2'))) {
								if ((fecha.charAt(6) >= '0') && (fecha.charAt(6) <= '9')) {
									if ((fecha.charAt(7) >= '0') && (fecha.charAt(7) <= '9')) {
										if ((fecha.charAt(8) >= '0') && (fecha.charAt(8) <= '9')) {

											if (longi == 9) {
												String anyo_intro = fecha.substring(5, 9);

												correcto = true;
												fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + " 9:00";
												System.out.println(fecha);
											} else {

												espacio = fecha.indexOf(' ');

												if (espacio == 9) {

													String anyo_intro = fecha.substring(5, 9);
													char dChar2;
													do { dChar2 = fecha.charAt(espacio); espacio++; } while (dChar2 == ' ');
													espacio--;
													String hora = fecha.substring(espacio);

													int longi_hora = hora.length();

													if ((longi_hora != 4) && (longi_hora != 5)) {
														correcto = false;
													} else {
														if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '9')) {
															if (hora.charAt(1) == ':') {
																String hora_intro = hora.substring(0, 1);
																if ((hora.charAt(2) >= '0') && (hora.charAt(2) <= '5')) {
																	if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '9') && (longi_hora == 4)) {
																		String min_intro = hora.substring(2, 4);
																		correcto = true;
																		fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																		System.out.println(fecha);
																	} else {
																		correcto = false;
																	}
																} else {
																	correcto = false;
																}
															} else {
																if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '2') &&
																	(hora.charAt(1) >= '0') && (hora.charAt(1) <= '9')) {
																	if (hora.charAt(2) == ':') {
																		if ((hora.charAt(0) == '2') && (hora.charAt(1) > '3')) {
																			correcto = false;
																		} else {
																			String hora_intro = hora.substring(0, 2);
																			if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '5') && (longi_hora == 5)) {
																				if ((hora.charAt(4) >= '0') && (hora.charAt(4) <= '9')) {
																					String min_intro = hora.substring(3, 5);
																					correcto = true;
																					fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																					System.out.println(fecha);
																				} else {
																					correcto = false;
																				}
																			} else {
																				correcto = false;
																			}
																		}
																	} else {
																		correcto = false;
																	}
																} else {
																	correcto = false;
																}
															}
														} else {
															correcto = false;
														}
													}
												} else {
													correcto = false;
												}
											}
										} else {
											correcto = false;
										}
									} else {
										correcto = false;
									}
								} else {
									correcto = false;
								}
							} else {
								correcto = false;
							}
						} else if (((fecha.charAt(3) != '0') && (fecha.charAt(3) != '1'))
								|| (fecha.charAt(4) < '0') || (fecha.charAt(4) > '9')
								|| ((fecha.charAt(5) != '-') && (fecha.charAt(5) != '/'))) {
							correcto = false;
						} else if (((fecha.charAt(3) == '1') && (fecha.charAt(4) < '3'))
								|| ((fecha.charAt(3) == '0') && (fecha.charAt(4) > '0') && (fecha.charAt(4) <= '9'))) {

							// two-digit month
							String mes_intro = fecha.substring(3, 5);

							// The full dd/MM/yyyy layout: the year is at offsets 6–9, the date
							// part is 10 characters, and any space must sit at offset 10.
							if ((longi >= 10) && ((fecha.charAt(6) == '1') || (fecha.charAt(6) == '2'))) {
								if ((fecha.charAt(7) >= '0') && (fecha.charAt(7) <= '9')) {
									if ((fecha.charAt(8) >= '0') && (fecha.charAt(8) <= '9')) {
										if ((fecha.charAt(9) >= '0') && (fecha.charAt(9) <= '9')) {

											if (longi == 10) {
												String anyo_intro = fecha.substring(6, 10);

												correcto = true;
												fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + " 9:00";
												System.out.println(fecha);
											} else {

												espacio = fecha.indexOf(' ');

												if (espacio == 10) {

													String anyo_intro = fecha.substring(6, 10);
													char dChar2;
													do { dChar2 = fecha.charAt(espacio); espacio++; } while (dChar2 == ' ');
													espacio--;
													String hora = fecha.substring(espacio);

													int longi_hora = hora.length();

													if ((longi_hora != 4) && (longi_hora != 5)) {
														correcto = false;
													} else {
														if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '9')) {
															if (hora.charAt(1) == ':') {
																String hora_intro = hora.substring(0, 1);
																if ((hora.charAt(2) >= '0') && (hora.charAt(2) <= '5')) {
																	if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '9') && (longi_hora == 4)) {
																		String min_intro = hora.substring(2, 4);
																		correcto = true;
																		fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																		System.out.println(fecha);
																	} else {
																		correcto = false;
																	}
																} else {
																	correcto = false;
																}
															} else {
																if ((hora.charAt(0) >= '0') && (hora.charAt(0) <= '2') &&
																	(hora.charAt(1) >= '0') && (hora.charAt(1) <= '9')) {
																	if (hora.charAt(2) == ':') {
																		if ((hora.charAt(0) == '2') && (hora.charAt(1) > '3')) {
																			correcto = false;
																		} else {
																			String hora_intro = hora.substring(0, 2);
																			if ((hora.charAt(3) >= '0') && (hora.charAt(3) <= '5') && (longi_hora == 5)) {
																				if ((hora.charAt(4) >= '0') && (hora.charAt(4) <= '9')) {
																					String min_intro = hora.substring(3, 5);
																					correcto = true;
																					fecha = dia_intro + '/' + mes_intro + '/' + anyo_intro + ' ' + hora_intro + ':' + min_intro;
																					System.out.println(fecha);
																				} else {
																					correcto = false;
																				}
																			} else {
																				correcto = false;
																			}
																		}
																	} else {
																		correcto = false;
																	}
																} else {
																	correcto = false;
																}
															}
														} else {
															correcto = false;
														}
													}
												} else {
													correcto = false;
												}
											}
										} else {
											correcto = false;
										}
									} else {
										correcto = false;
									}
								} else {
									correcto = false;
								}
							} else {
								correcto = false;
							}
						} else {
							correcto = false;
						}
					}
				} else {

					// The input starts with neither a valid one-digit nor two-digit day.
					correcto = false;
				}

			}


			// The rebuilt d/M/yyyy H:mm string is parsed with that pattern, whatever the default
			// locale. The result only counts when it falls strictly after fech_act.
			if (despuesHoy) {
				// SimpleDateFormat is lenient by default, so a day beyond the month's end rolls
				// into the next month here instead of failing.
				DateFormat df = new SimpleDateFormat("d/M/yyyy H:mm");
				if (correcto) {
					try {
						Date fecha_intro = df.parse(fecha);
						// The comparison is strict: a date equal to the current moment counts as
						// not later. fech_act was captured at entry, before validation ran.
						boolean posterior = fecha_intro.after(fech_act);
						if (posterior) {
							correcto = true;
						}
						else {
							correcto = false;
							System.out.println("ATENCI\ufffdN: Fecha introducida anterior que la actual.");
						}
					} catch(ParseException e) {
						System.out.println("Error de parse: " + e);
					}
				}
			}
		}
		return correcto;
    }

    	/**
    	 * Returns true when the text parses with MK_FECHA, or failing that with the dash-separated
    	 * pattern; only whether a parse throws decides the result.
    	 */
    	public static boolean comprobarFecha(String fecha) {
        boolean resultado = true;

        // Text shorter than the ten characters of dd/MM/yyyy is rejected without trying to parse
        // it.
        if (fecha.length() < "dd/MM/yyyy".length()) {

            return false;
        }

        SimpleDateFormat formateador = new SimpleDateFormat(MK_FECHA, Locale.getDefault());

        try {
            // DateFormat.parse(String) need not consume the whole string, so trailing text after a
            // parsable date does not cause a failure.
            formateador.parse(fecha);

        } catch (ParseException ex) {
            resultado = false;
        }


        if (!resultado) {

            formateador = new SimpleDateFormat("dd-mm-yyyy", Locale.getDefault());

            try {
                formateador.parse(fecha);
                resultado = true;
            } catch (ParseException ex) {
                resultado = false;
            }

        }


        return resultado;

    }


	/**
	 * Number of whole hours between both dates, ignoring minutes and seconds;
	 * -1 when either date is null.
	 */
	public static final int diferenciaFechas (Date fecha1, Date fecha2) {

		int 	resultado = -1;
		int 	contador = 0;
		Date 	aux;
		Date	fech_act = new Date ();
		boolean dif = false;
		Calendar cal1, cal2;

		if ((fecha1 != null) && (fecha2 != null)){

			// Swaps the dates so that fecha1 is always the later one; the order of the arguments
			// therefore does not affect the result.
			if (fecha1.before(fecha2)){

				aux = fecha1;
				fecha1 = fecha2;
				fecha2 = aux;
			}

			cal1 = Calendar.getInstance();
			cal2 = Calendar.getInstance();

			cal1.setTime(fecha1);
			cal2.setTime(fecha2);

			cal1.set(Calendar.MINUTE,0);
			cal2.set(Calendar.MINUTE,0);
			cal1.set(Calendar.SECOND, 0);
			cal2.set(Calendar.SECOND, 0);
			cal1.set(Calendar.MILLISECOND,0);
			cal2.set(Calendar.MILLISECOND,0);

			if (!cal1.equals(cal2)){

				// Counts by stepping the earlier calendar forward one hour at a time until it
				// reaches or passes the later one, so the work grows linearly with the gap.
				while(!dif){

					cal2.add(Calendar.HOUR,1);
					contador++;
					if (cal2.equals(cal1) || cal2.after(cal1)){

						dif = true;
					}
				}

			resultado = contador;

			}
			else {
				resultado = 0;
	       }
		}
        return resultado;
    }

	/**
	 * Parses with the default locale and time zone. A null text returns null, and any failure,
	 * including a bad pattern, prints the trace and returns null.
	 */
	public static Date getFecha(String fecha, String formatoEntrada) {

		Date date = null;
		if (fecha!=null) {
		
			try {

				SimpleDateFormat sdfEntrada	 = new SimpleDateFormat (formatoEntrada);
				date = sdfEntrada.parse(fecha);
		
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Reinterprets wall-clock text from one zone into another. The text is first read as if it
	 * were UTC, and then the input zone's offset is subtracted. For example, 10:00 in a +2h zone
	 * is read as 10:00 UTC and shifted to 08:00 UTC, the real instant, which is then formatted in
	 * the output zone.
	 */
	public static String getFechaTimezone(String fecha, String formato, String timezoneEntrada, String  timezoneSalida){
		// TimeZone.getTimeZone returns GMT for an unrecognised ID rather than failing, so a
		// misspelt zone silently means an offset of zero.
		TimeZone timezone = TimeZone.getTimeZone(timezoneEntrada);
		Calendar c = Calendar.getInstance();

		Date dFechaIn = getFechaTimezone(fecha,formato,"UTC");
		if (dFechaIn == null) {
			return null;
		}
		c.setTime(dFechaIn);
		// The offset is taken at the instant obtained by reading the text as UTC, and it includes
		// any daylight-saving shift in force at that instant.
		c.add(Calendar.MILLISECOND, -timezone.getOffset(c.getTimeInMillis()));

		Date dFechaOut = new Date(c.getTimeInMillis());

		return getFechaTimezone(dFechaOut, formato,timezoneSalida);
	}

	/**
	 * Parses in the named zone rather than the default one; null text or a parse failure returns
	 * null.
	 */
	public static Date getFechaTimezone(String fecha, String formatoEntrada, String timezone) {

		Date date = null;
		if (fecha!=null) {

			try {

				SimpleDateFormat sdfEntrada = new SimpleDateFormat(formatoEntrada);
				sdfEntrada.setTimeZone(TimeZone.getTimeZone(timezone));
				date = sdfEntrada.parse(fecha);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	/**
	 * A null input returns "", while a parse or format failure returns null, so callers see two
	 * different empty results.
	 */
	public static String getFecha(String fecha, String formatoEntrada, String formatoSalida) {

		String s;
		if (fecha == null) {
			s = new String("");
		}
		else {
			try {
				SimpleDateFormat sdfEntrada = new SimpleDateFormat (formatoEntrada);
				SimpleDateFormat sdfSalida = new SimpleDateFormat (formatoSalida);

				Date d = sdfEntrada.parse(fecha);
				if (!formatoSalida.equals("dd-MMM-yyyy")) {

					s = sdfSalida.format(d);
				}
				else {

					// Recursing with MK_FECHA parses the input again and yields dd/MM/yyyy text;
					// the day and year are then sliced from fixed offsets 0–2 and 6–10.
					s = getFecha(fecha, formatoEntrada, MK_FECHA);

					StringBuffer sb = new StringBuffer(s.substring(0,2)).append("-");

					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(d);
					int indiceMes = gc.get(Calendar.MONTH);

					String strM = null;

					// Calendar.MONTH is zero-based, so 0 maps to JAN and 11 to DEC. The
					// abbreviations are fixed English upper case whatever the default locale, so
					// the result looks like dd-MAR-yyyy.
					switch (indiceMes) {
					case 0: strM = "JAN"; break;
					case 1: strM = "FEB"; break;
					case 2: strM = "MAR"; break;
					case 3: strM = "APR"; break;
					case 4: strM = "MAY"; break;
					case 5: strM = "JUN"; break;
					case 6: strM = "JUL"; break;
					case 7: strM = "AUG"; break;
					case 8: strM = "SEP"; break;
					case 9: strM = "OCT"; break;
					case 10:strM = "NOV"; break;
					case 11:strM = "DEC"; break;
					default:strM = null;
					}

					sb.append(strM).append("-");

					sb.append(s.substring(6, 10));

					s = sb.toString();
				}
			}
			catch (Exception e) {

				e.printStackTrace();
				s = null;
			}
		}

		return s;
	}
	/**
	 * Formats as dd/MM/yyyy in the default zone, and returns an empty string for null.
	 */
	public static String getFecha(Date fecha) {

		String s;
		if (fecha == null) {
			s = new String("");
		}
		else {
			SimpleDateFormat formatter = new SimpleDateFormat(MK_FECHA, Locale.getDefault());
			TimeZone timeZone = TimeZone.getDefault();
			formatter.setTimeZone(timeZone);
			s = formatter.format(fecha);
		}

		return s;
	}

	public static String getFecha(Date fecha, String formato) {

		String s;
		if (fecha == null) {

			s = new String("");
		}
		else {

			SimpleDateFormat formatter = new SimpleDateFormat(formato, Locale.getDefault());
			TimeZone timeZone = TimeZone.getDefault();
			formatter.setTimeZone(timeZone);
			s = formatter.format(fecha);
		}

		return s;
	}

	/**
	 * Like getFecha(Date, String), but in the named zone instead of the default one; an unknown ID
	 * formats in GMT.
	 */
	public static String getFechaTimezone(Date fecha, String formato, String timezone) {

		String s;
		if (fecha == null) {

			s = new String("");
		}
		else {

			SimpleDateFormat formatter = new SimpleDateFormat(formato, Locale.getDefault());
			formatter.setTimeZone(TimeZone.getTimeZone(timezone));
			s = formatter.format(fecha);
		}

		return s;
	}
	
	/**
	 * Formats with MK_FECHA_CORTA in the default zone. If formatting throws, the exception is
	 * printed and null is returned.
	 */
	public static String getFechaCorta(Date fecha){

		String s = null;
		try{
			SimpleDateFormat formatter = new SimpleDateFormat(MK_FECHA_CORTA, Locale.FRENCH);
			TimeZone timeZone = TimeZone.getDefault();
			formatter.setTimeZone(timeZone);
			s = formatter.format(fecha);
		}catch(Exception e){
			System.out.println("Obteniendo fecha corta de ["+fecha.toString()+"]["+e.getMessage()+"]");
		}

		return s;

	}
	
	/**
	 * Produces 14 digits in day, month, year, hour, minute and second order, with a 24-hour clock.
	 */
	public static String getFechaSinSeparador(Date fecha)
	{

		String s = null;
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(MK_FECHA_SIN_SEP, Locale.getDefault());
			TimeZone timeZone = TimeZone.getDefault();
			formatter.setTimeZone(timeZone);
			s = formatter.format(fecha);
		}
		catch(Exception e)
		{
			System.out.println("Obteniendo fecha sin separador de ["+fecha.toString()+"]["+e.getMessage()+"]");
		}

		return s;

	}

	/**
	 * Formats only the time as six digits; for example, 07:05:09 gives "070509".
	 */
	public static String geTiempoSinSeparador(Date fecha) {

		String s = null;
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(MK_HORA, Locale.getDefault());
			TimeZone timeZone = TimeZone.getDefault();
			formatter.setTimeZone(timeZone);
			s = formatter.format(fecha);
		}
		catch(Exception e)
		{
			System.out.println("Obteniendo tiempo sin separador de ["+fecha.toString()+"]["+e.getMessage()+"]");
		}

		return s;

	}


	/**
	 * java.sql.Time.toString gives hh:mm:ss in 24-hour form for the default zone, and the first
	 * five characters keep HH:mm, so 07:05:09 gives "07:05". A null argument throws.
	 */
	public static String getTiempo(Date tiempo) {

		Time fech = new Time(tiempo.getTime());
		String fecha = fech.toString();
		return fecha.substring(0,5);
	}

	/**
	 * Checks that day, month and year tokens form a real calendar date, counting leap years.
	 * StringTokenizer treats every character of sep as a delimiter, tokens beyond the third are
	 * ignored, and a non-numeric token throws NumberFormatException to the caller.
	 */
	public static boolean isLogical(String sfecha, String sep) {

		boolean correcto = false;
		StringTokenizer token = new StringTokenizer(sfecha, sep);
		if ( token.countTokens() >= 3 ) {

			int dia = Integer.parseInt( token.nextToken() );
			// The month arrives 1-based and is converted to Calendar's zero-based form, so 12
			// becomes 11.
			int mes = Integer.parseInt( token.nextToken() ) - 1;
			int anio = Integer.parseInt( token.nextToken() );

			Calendar cal = GregorianCalendar.getInstance();
			cal.set(Calendar.YEAR, anio);
			// Setting the day to 1 before the month keeps a lenient calendar from rolling over.
			// Otherwise, if today were the 31st, setting a 30-day month would move it into the
			// next month and the wrong maximum would be read.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			int mesMax = cal.getActualMaximum(Calendar.MONTH);
			if ( mes >= 0 && mes <= mesMax ) {

				cal.set(Calendar.MONTH, mes);
				// Maximum day of the chosen month in the chosen year; February gives 29 in a leap
				// year and 28 otherwise.
				int diaMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if ( diaMax >= dia ) {

					correcto = true;
				}
			}
		}
		return correcto;
	}

	/**
	 * Tries dd/MM/yyyy first and then dd-MM-yyyy. Only a failure of the second attempt prints a
	 * trace and returns null.
	 */
	public static Date setFecha(String fecha)
	{

		Date date;
		try
		{
			SimpleDateFormat formateador = new SimpleDateFormat(MK_FECHA, Locale.getDefault());

			date = formateador.parse(fecha);
		}
		catch(Exception e)
		{
			try {

				SimpleDateFormat formateador = new SimpleDateFormat(MK_FECHA_GUIONES, Locale.getDefault());

				date = formateador.parse(fecha);

			}
			catch (Exception ex) {

				ex.printStackTrace();
				date = null;
			}
		}
		return date;
	}

	/**
	 * Parses with the caller's pattern and the default locale; on any failure it prints the trace
	 * and returns null.
	 */
	public static Date setFecha(String fecha, String formato)
	{
		Date date;

		try
		{
			SimpleDateFormat formateador = new SimpleDateFormat(formato, Locale.getDefault());

			date = formateador.parse(fecha);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * Inverse of getFechaCorta, using the same pattern; it returns null if parsing fails.
	 */
	public static Date setFechaCorta(String fecha)
	{

		Date date;
		try
		{
			SimpleDateFormat formateador = new SimpleDateFormat(MK_FECHA_CORTA, Locale.getDefault());
			date = formateador.parse(fecha);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * Inverse of getFechaSinSeparador: it expects 14 digits in ddMMyyyyHHmmss order, and returns
	 * null if parsing fails.
	 */
	public static Date setFechaSinSeparador(String fecha)
	{

		Date date;
		try
		{
			SimpleDateFormat formateador = new SimpleDateFormat(MK_FECHA_SIN_SEP, Locale.getDefault());
			date = formateador.parse(fecha);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * Builds TO_DATE SQL text whose format mask matches the yyyy-mm-dd hh:mm:ss output of
	 * java.sql.Date and java.sql.Time in the default zone. Milliseconds are dropped, and a null
	 * date returns null.
	 */
	public static final String sql(java.util.Date f) {

		String s;
		if (f == null) {
			s = null;
		}
		else {
			java.sql.Date fs = new java.sql.Date(f.getTime());
			java.sql.Time tm = new java.sql.Time(f.getTime());
			s = "TO_DATE('" + fs.toString() + " " + tm.toString() + "','YYYY-MM-DD HH24:MI:SS')";
		}
		return s;
	}
	/**
	 * Keeps only the calendar day from java.sql.Date and fixes the time at midnight in the
	 * generated TO_DATE text.
	 */
	public static final String sqlSinHora(java.util.Date f) {

		String s;
		if (f == null) {
			s = null;
		}
		else {
			java.sql.Date fs = new java.sql.Date(f.getTime());
			s = "TO_DATE('" + fs.toString() + " 00:00:00 ','YYYY-MM-DD HH24:MI:SS')";
		}
		return s;
	}
}
