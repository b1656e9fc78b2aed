// Datos del stand-in del sistema SAP (el SAP real no se puede tener aquí), que usan los tests
// y la orden de arranque del README: lee stubs/sap/datos-sap.txt (su formato está descrito al
// principio de ese fichero) y calcula a partir de él los resultados de nómina y las líneas de
// cada recibo.
package sapstub;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DatosSap {

    record Usuario(String nombre, String clave, Integer empleado) {}

    record Empleado(int numero, String nombre, String puesto, String empresa) {}

    record Resultado(int empleado, int secuencia, String tipo, LocalDate inicio, LocalDate fin) {}

    record Concepto(String texto, BigDecimal importe) {}

    record Formulario(String clave, String titulo, String rotuloEmpleado, String rotuloPuesto,
                      String rotuloPeriodo, String rotuloTotal, String pie) {}

    /** Una fila de un recibo: LTYPE (H cabecera, L línea, P salto de página) y LINDA. */
    record Fila(String tipo, String texto) {}

    private int mandante = -1;
    private final Map<String, Usuario> usuarios = new HashMap<>();
    private final Map<Integer, Empleado> empleados = new HashMap<>();
    private final Map<Integer, List<Resultado>> resultados = new HashMap<>();
    private final Map<String, List<Concepto>> conceptos = new HashMap<>();
    private final Map<String, Formulario> formularios = new LinkedHashMap<>();

    static DatosSap leer(Path fichero) throws IOException {
        DatosSap datos = new DatosSap();
        List<String> lineas = Files.readAllLines(fichero, StandardCharsets.UTF_8);
        for (int i = 0; i < lineas.size(); i++) {
            String linea = lineas.get(i).strip();
            if (linea.isEmpty() || linea.startsWith("#")) {
                continue;
            }
            try {
                datos.entrada(linea.split("\\|", -1));
            } catch (RuntimeException e) {
                throw new IOException(fichero + ":" + (i + 1) + ": " + e.getMessage(), e);
            }
        }
        if (datos.mandante < 0 || datos.formularios.isEmpty()) {
            throw new IOException(fichero + ": faltan la línea cliente o algún formulario");
        }
        datos.numerarResultados();
        return datos;
    }

    private void entrada(String[] c) {
        switch (c[0]) {
            case "cliente" -> {
                campos(c, 2);
                mandante = Integer.parseInt(c[1]);
            }
            case "usuario" -> {
                campos(c, 4);
                Integer empleado = c[3].equals("-") ? null : Integer.valueOf(c[3]);
                usuarios.put(c[1].toUpperCase(Locale.ROOT), new Usuario(c[1], c[2], empleado));
            }
            case "empleado" -> {
                campos(c, 5);
                int numero = Integer.parseInt(c[1]);
                empleados.put(numero, new Empleado(numero, c[2], c[3], c[4]));
            }
            case "mensuales" -> {
                campos(c, 5);
                for (YearMonth mes = YearMonth.parse(c[2]); !mes.isAfter(YearMonth.parse(c[3])); mes = mes.plusMonths(1)) {
                    anyadirResultado(c[1], c[4], mes.atDay(1), mes.atEndOfMonth());
                }
            }
            case "extra" -> {
                campos(c, 5);
                anyadirResultado(c[1], c[4], LocalDate.parse(c[2]), LocalDate.parse(c[3]));
            }
            case "conceptos" -> {
                campos(c, 4);
                List<Concepto> lista = new ArrayList<>();
                for (String par : c[3].split(";")) {
                    String[] textoImporte = par.split("=", 2);
                    lista.add(new Concepto(textoImporte[0].strip(), new BigDecimal(textoImporte[1].strip())));
                }
                conceptos.put(Integer.parseInt(c[1]) + "|" + c[2], lista);
            }
            case "formulario" -> {
                campos(c, 8);
                formularios.put(c[1].toUpperCase(Locale.ROOT), new Formulario(c[1], c[2], c[3], c[4], c[5], c[6], c[7]));
            }
            default -> throw new IllegalArgumentException("entrada desconocida: " + c[0]);
        }
    }

    private static void campos(String[] c, int cuantos) {
        if (c.length != cuantos) {
            throw new IllegalArgumentException(c[0] + " lleva " + cuantos + " campos y hay " + c.length);
        }
    }

    private void anyadirResultado(String empleado, String tipo, LocalDate inicio, LocalDate fin) {
        int numero = Integer.parseInt(empleado);
        if (!empleados.containsKey(numero)) {
            throw new IllegalArgumentException("empleado " + numero + " no declarado antes");
        }
        resultados.computeIfAbsent(numero, n -> new ArrayList<>()).add(new Resultado(numero, 0, tipo, inicio, fin));
    }

    /** Ordena los resultados de cada empleado por fecha y les da el número de secuencia 1, 2, ... */
    private void numerarResultados() {
        for (List<Resultado> lista : resultados.values()) {
            lista.sort(Comparator.comparing(Resultado::fin).thenComparing(Resultado::inicio));
            for (int i = 0; i < lista.size(); i++) {
                Resultado r = lista.get(i);
                lista.set(i, new Resultado(r.empleado(), i + 1, r.tipo(), r.inicio(), r.fin()));
            }
        }
    }

    // ---- consultas ----

    int mandante() {
        return mandante;
    }

    Usuario usuario(String nombre) {
        return nombre == null ? null : usuarios.get(nombre.strip().toUpperCase(Locale.ROOT));
    }

    boolean credencialesValidas(String nombre, String clave) {
        Usuario u = usuario(nombre);
        return u != null && u.clave().equals(clave);
    }

    Empleado empleado(int numero) {
        return empleados.get(numero);
    }

    /** Resultados del empleado cuyo fin de periodo cae entre desde y hasta (ambos incluidos), del más antiguo al más reciente. */
    List<Resultado> resultados(int empleado, LocalDate desde, LocalDate hasta) {
        List<Resultado> elegidos = new ArrayList<>();
        for (Resultado r : resultados.getOrDefault(empleado, List.of())) {
            if (!r.fin().isBefore(desde) && !r.fin().isAfter(hasta)) {
                elegidos.add(r);
            }
        }
        return elegidos;
    }

    Resultado resultado(int empleado, int secuencia) {
        List<Resultado> lista = resultados.getOrDefault(empleado, List.of());
        return secuencia >= 1 && secuencia <= lista.size() ? lista.get(secuencia - 1) : null;
    }

    /** El formulario con esa clave; con la clave vacía, el de por defecto (el primero del fichero). */
    Formulario formulario(String clave) {
        if (clave == null || clave.isBlank()) {
            return formularios.values().iterator().next();
        }
        return formularios.get(clave.strip().toUpperCase(Locale.ROOT));
    }

    /** Las filas del recibo de un resultado con un formulario, como las daría BAPI_GET_PAYSLIP. */
    List<Fila> recibo(Resultado r, Formulario f) {
        Empleado e = empleados.get(r.empleado());
        List<Fila> filas = new ArrayList<>();
        filas.add(new Fila("H", f.titulo() + "  " + f.clave()));
        filas.add(new Fila("H", e.empresa()));
        filas.add(new Fila("L", f.rotuloEmpleado() + ": " + String.format("%08d", e.numero()) + "  " + e.nombre()));
        filas.add(new Fila("L", f.rotuloPuesto() + ": " + e.puesto()));
        filas.add(new Fila("L", f.rotuloPeriodo() + ": " + r.inicio() + " - " + r.fin() + "  " + r.tipo()
                + "  " + String.format("%05d", r.secuencia())));
        filas.add(new Fila("L", ""));
        BigDecimal total = BigDecimal.ZERO;
        for (Concepto c : conceptos.getOrDefault(r.empleado() + "|" + r.tipo(), List.of())) {
            filas.add(new Fila("L", importe(c.texto(), c.importe())));
            total = total.add(c.importe());
        }
        filas.add(new Fila("L", "-".repeat(50)));
        filas.add(new Fila("L", importe(f.rotuloTotal(), total)));
        filas.add(new Fila("P", "NEW-PAGE"));
        filas.add(new Fila("L", f.pie()));
        return filas;
    }

    private static String importe(String texto, BigDecimal importe) {
        return String.format(Locale.US, "%-36s%14s", texto, String.format(Locale.US, "%,.2f", importe));
    }
}
