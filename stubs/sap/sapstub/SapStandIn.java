// Stand-in del sistema SAP (el SAP real no se puede tener aquí), que usan los tests y la orden
// de arranque del README. Contesta por SOAP, en /sap/bc/soap/rfc, los módulos de función que
// llama la app (lanneMex.payslip.conexiones.Conexion_SOAP), calculando cada respuesta a partir
// de la petición y de los datos de stubs/sap/datos-sap.txt (ver DatosSap), y sirve en
// /photo/<empleado> la foto de cada empleado.
package sapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SapStandIn {

    static final String RUTA_SOAP = "/sap/bc/soap/rfc";
    static final String RUTA_FOTO = "/photo/";
    static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS_RFC = "urn:sap-com:document:sap:rfc:functions";
    static final String XML = "text/xml; charset=utf-8";

    // Módulos de función
    static final String LOGIN = "SUSR_LOGIN_CHECK_RFC";
    static final String DATOS_EMPLEADO = "HR_GETEMPLOYEEDATA_FROMUSER";
    static final String FOTO = "HRWPC_RFC_EP_READ_PHOTO_URI";
    static final String LISTA_NOMINAS = "BAPI_GET_PAYROLL_RESULT_LIST";
    static final String NOMINA_PDF_ADDON = "_-PVDHCM_-BAPI_GET_PAYSLIP_PDF";
    static final String RECIBO = "BAPI_GET_PAYSLIP";
    static final String RECIBO_A_PDF = "CONVERT_PAYSLIP_TO_PDF";

    // Parámetros y campos (los valores de keySOAP_* de strings.xml)
    static final String BNAME = "BNAME", PASSWORD = "PASSWORD", USERID = "USERID", BEGDA = "BEGDA";
    static final String EMPLOYEE_NAME = "EMPLOYEE_NAME", POSITION_NAME = "POSITION_NAME";
    static final String COMPANY_NAME = "COMPANY_NAME", EMPLOYEENUMBER = "EMPLOYEENUMBER";
    static final String PERNR = "PERNR", DATUM = "DATUM", TCLAS = "TCLAS", URI = "URI";
    static final String FROMDATE = "FROMDATE", TODATE = "TODATE", RESULTS = "RESULTS";
    static final String SEQUENCENUMBER = "SEQUENCENUMBER", PAYTYPE = "PAYTYPE", FPBEGIN = "FPBEGIN", FPEND = "FPEND";
    static final String P_FORM = "P_FORM", PAYSLIPVARIANT = "PAYSLIPVARIANT", PAYSLIP = "PAYSLIP";
    static final String LTYPE = "LTYPE", LINDA = "LINDA", ITEM = "item", PDF = "PDF";

    private final HttpServer servidor;
    private final DatosSap datos;
    private final boolean addon;

    /** Un SOAP Fault: la función no puede contestar con esos parámetros. */
    private static final class FalloSap extends Exception {
        private static final long serialVersionUID = 1L;

        FalloSap(String codigo, String texto) {
            super(codigo + ": " + texto);
        }
    }

    private SapStandIn(HttpServer servidor, DatosSap datos, boolean addon) {
        this.servidor = servidor;
        this.datos = datos;
        this.addon = addon;
    }

    /**
     * Arranca el stand-in en 127.0.0.1 (puerto 0: uno libre). Lee los datos de la propiedad del
     * sistema sap.datos o, sin ella, de stubs/sap/datos-sap.txt en el directorio de trabajo.
     * Sin addon, _-PVDHCM_-BAPI_GET_PAYSLIP_PDF contesta 404 como un sistema que no lo tiene.
     */
    public static SapStandIn start(int port, boolean addon) throws IOException {
        DatosSap datos = DatosSap.leer(Path.of(System.getProperty("sap.datos", "stubs/sap/datos-sap.txt")));
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SapStandIn sap = new SapStandIn(servidor, datos, addon);
        servidor.createContext(RUTA_SOAP, sap::atenderSoap);
        servidor.createContext(RUTA_FOTO, sap::atenderFoto);
        servidor.start();
        return sap;
    }

    public int getPort() {
        return servidor.getAddress().getPort();
    }

    public void stop() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8000;
        boolean addon = !Arrays.asList(args).contains("--sin-addon");
        SapStandIn sap = start(puerto, addon);
        System.out.println("SAP stand-in escuchando en http://localhost:" + sap.getPort() + RUTA_SOAP
                + " (sap-client " + String.format("%03d", sap.datos.mandante()) + ", add-on PVDHCM "
                + (addon ? "sí" : "no") + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void atenderSoap(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals(RUTA_SOAP)) {
                responder(ex, 404, null, null);
            } else if (!ex.getRequestMethod().equals("POST")) {
                responder(ex, 405, null, null);
            } else if (!autorizado(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SAP\"");
                responder(ex, 401, null, null);
            } else {
                Element funcion;
                try (InputStream cuerpo = ex.getRequestBody()) {
                    funcion = funcionDelSobre(cuerpo);
                } catch (Exception e) {
                    responder(ex, 500, XML, sobre(fallo("soap-env:Client", "Petición SOAP no válida: " + e.getMessage())));
                    return;
                }
                String respuesta;
                try {
                    respuesta = llamar(funcion.getLocalName(), parametros(funcion));
                } catch (FalloSap f) {
                    responder(ex, 500, XML, sobre(fallo("soap-env:Client", f.getMessage())));
                    return;
                }
                if (respuesta == null) {
                    responder(ex, 404, null, null);
                } else {
                    responder(ex, 200, XML, sobre(respuesta));
                }
            }
        } catch (RuntimeException e) {
            responder(ex, 500, XML, sobre(fallo("soap-env:Server", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** La respuesta del módulo de función, o null si este sistema no lo tiene (404). */
    private String llamar(String nombre, Map<String, Element> param) throws FalloSap {
        String campos = switch (nombre) {
            case LOGIN -> login(param);
            case DATOS_EMPLEADO -> datosEmpleado(param);
            case FOTO -> foto(param);
            case LISTA_NOMINAS -> listaNominas(param);
            case NOMINA_PDF_ADDON -> addon ? nominaPdf(param) : null;
            case RECIBO -> recibo(param);
            case RECIBO_A_PDF -> reciboAPdf(param);
            default -> null;
        };
        return campos == null ? null
                : "<n0:" + nombre + ".Response xmlns:n0=\"" + NS_RFC + "\">" + campos + "</n0:" + nombre + ".Response>";
    }

    private void atenderFoto(HttpExchange ex) throws IOException {
        try {
            String numero = ex.getRequestURI().getPath().substring(RUTA_FOTO.length());
            if (!ex.getRequestMethod().equals("GET")) {
                responder(ex, 405, null, null);
            } else if (!numero.matches("\\d{1,8}") || datos.empleado(Integer.parseInt(numero)) == null) {
                responder(ex, 404, null, null);
            } else {
                // application/octet-stream: con image/* la JVM daría un ImageProducer en vez de los bytes
                responder(ex, 200, "application/octet-stream", png(Integer.parseInt(numero)));
            }
        } finally {
            ex.close();
        }
    }

    /** Basic con un usuario y clave del fichero, y sap-client igual (como número) al mandante. */
    private boolean autorizado(HttpExchange ex) {
        // A request without sap-client gets 401 in this stub, unlike SAP, which falls back to a
        // default client when the parameter is missing.
        String mandante = consulta(ex).get("sap-client");
        if (mandante == null || !mandante.strip().matches("\\d{1,9}") || Integer.parseInt(mandante.strip()) != datos.mandante()) {
            return false;
        }
        String cabecera = ex.getRequestHeaders().getFirst("Authorization");
        if (cabecera == null || !cabecera.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String usuarioClave;
        try {
            usuarioClave = new String(Base64.getDecoder().decode(cabecera.substring(6).strip()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int dosPuntos = usuarioClave.indexOf(':');
        return dosPuntos > 0 && datos.credencialesValidas(usuarioClave.substring(0, dosPuntos), usuarioClave.substring(dosPuntos + 1));
    }

    private static Map<String, String> consulta(HttpExchange ex) {
        Map<String, String> valores = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                valores.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return valores;
    }

    private static void responder(HttpExchange ex, int estado, String tipo, Object cuerpo) throws IOException {
        byte[] bytes = cuerpo == null ? null
                : cuerpo instanceof byte[] b ? b : cuerpo.toString().getBytes(StandardCharsets.UTF_8);
        if (tipo != null) {
            ex.getResponseHeaders().set("Content-Type", tipo);
        }
        ex.sendResponseHeaders(estado, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- SOAP ----

    /** El primer elemento del Body del sobre SOAP 1.1: la llamada al módulo de función. */
    private static Element funcionDelSobre(InputStream cuerpo) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = fabrica.newDocumentBuilder().parse(cuerpo);
        Element sobre = doc.getDocumentElement();
        if (!"Envelope".equals(sobre.getLocalName()) || !NS_SOAP.equals(sobre.getNamespaceURI())) {
            throw new IllegalArgumentException("no es un sobre SOAP 1.1");
        }
        for (Element hijo : hijos(sobre)) {
            if ("Body".equals(hijo.getLocalName()) && NS_SOAP.equals(hijo.getNamespaceURI())) {
                List<Element> enBody = hijos(hijo);
                if (enBody.isEmpty()) {
                    throw new IllegalArgumentException("Body vacío");
                }
                return enBody.get(0);
            }
        }
        throw new IllegalArgumentException("sin Body");
    }

    private static List<Element> hijos(Element padre) {
        List<Element> lista = new ArrayList<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                lista.add(e);
            }
        }
        return lista;
    }

    private static Map<String, Element> parametros(Element funcion) {
        Map<String, Element> param = new LinkedHashMap<>();
        for (Element e : hijos(funcion)) {
            param.put(e.getLocalName(), e);
        }
        return param;
    }

    private static String texto(Map<String, Element> param, String nombre) {
        Element e = param.get(nombre);
        return e == null ? "" : e.getTextContent().strip();
    }

    private static String sobre(String contenidoBody) {
        return "<soap-env:Envelope xmlns:soap-env=\"" + NS_SOAP + "\"><soap-env:Body>" + contenidoBody
                + "</soap-env:Body></soap-env:Envelope>";
    }

    private static String fallo(String codigo, String texto) {
        return "<soap-env:Fault><faultcode>" + codigo + "</faultcode><faultstring>" + xml(texto)
                + "</faultstring></soap-env:Fault>";
    }

    private static String campo(String nombre, String valor) {
        return valor == null || valor.isEmpty() ? "<" + nombre + "/>" : "<" + nombre + ">" + xml(valor) + "</" + nombre + ">";
    }

    /** Una tabla: un item por fila; cada fila da pares nombre, valor. */
    private static String tabla(String nombre, List<String[]> filas) {
        if (filas.isEmpty()) {
            return "<" + nombre + "/>";
        }
        StringBuilder b = new StringBuilder("<" + nombre + ">");
        for (String[] fila : filas) {
            b.append("<" + ITEM + ">");
            for (int i = 0; i < fila.length; i += 2) {
                b.append(campo(fila[i], fila[i + 1]));
            }
            b.append("</" + ITEM + ">");
        }
        return b.append("</" + nombre + ">").toString();
    }

    private static String xml(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&apos;");
                default -> {
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        b.append(c);
                    }
                }
            }
        }
        return b.toString();
    }

    // ---- Módulos de función ----

    private String login(Map<String, Element> p) throws FalloSap {
        if (!datos.credencialesValidas(texto(p, BNAME), param(p, PASSWORD))) {
            throw new FalloSap("WRONG_LOGON_DATA", "Usuario o clave incorrectos");
        }
        return "";
    }

    private String datosEmpleado(Map<String, Element> p) throws FalloSap {
        String nombre = texto(p, USERID);
        DatosSap.Usuario u = datos.usuario(nombre);
        if (u == null) {
            throw new FalloSap("USER_NOT_FOUND", "No existe el usuario " + nombre);
        }
        if (u.empleado() == null || datos.empleado(u.empleado()) == null) {
            throw new FalloSap("NO_EMPLOYEE", "El usuario " + u.nombre() + " no tiene empleado asignado");
        }
        DatosSap.Empleado e = datos.empleado(u.empleado());
        return campo(EMPLOYEE_NAME, e.nombre()) + campo(POSITION_NAME, e.puesto()) + campo(COMPANY_NAME, e.empresa())
                + campo(EMPLOYEENUMBER, String.format("%08d", e.numero()));
    }

    private String foto(Map<String, Element> p) throws FalloSap {
        DatosSap.Empleado e = empleado(texto(p, PERNR));
        // The URI leads back to this stub's own /photo/ path, where each employee in the data file
        // gets a generated square in a single colour rather than a stored photo as in SAP.
        return campo(URI, "http://localhost:" + getPort() + RUTA_FOTO + String.format("%08d", e.numero()));
    }

    private String listaNominas(Map<String, Element> p) throws FalloSap {
        DatosSap.Empleado e = empleado(texto(p, EMPLOYEENUMBER));
        List<String[]> filas = new ArrayList<>();
        for (DatosSap.Resultado r : datos.resultados(e.numero(), fecha(p, FROMDATE), fecha(p, TODATE))) {
            filas.add(new String[] {SEQUENCENUMBER, String.format("%05d", r.secuencia()), PAYTYPE, r.tipo(),
                    FPBEGIN, r.inicio().toString(), FPEND, r.fin().toString()});
        }
        return tabla(RESULTS, filas);
    }

    private String nominaPdf(Map<String, Element> p) throws FalloSap {
        return campo(PDF, Base64.getEncoder().encodeToString(pdf(filasRecibo(p))));
    }

    private String recibo(Map<String, Element> p) throws FalloSap {
        List<String[]> filas = new ArrayList<>();
        for (DatosSap.Fila f : filasRecibo(p)) {
            filas.add(new String[] {LTYPE, f.tipo(), LINDA, f.texto()});
        }
        return tabla(PAYSLIP, filas);
    }

    private String reciboAPdf(Map<String, Element> p) throws FalloSap {
        List<DatosSap.Fila> filas = new ArrayList<>();
        if (p.containsKey(P_FORM)) {
            for (Element item : hijos(p.get(P_FORM))) {
                Map<String, Element> fila = parametros(item);
                filas.add(new DatosSap.Fila(texto(fila, LTYPE), param(fila, LINDA)));
            }
        }
        if (filas.isEmpty()) {
            throw new FalloSap("FORM_EMPTY", "El parámetro " + P_FORM + " no trae filas");
        }
        return campo(PDF, Base64.getEncoder().encodeToString(pdf(filas)));
    }

    /** Las filas del recibo de EMPLOYEENUMBER, SEQUENCENUMBER con el formulario PAYSLIPVARIANT. */
    private List<DatosSap.Fila> filasRecibo(Map<String, Element> p) throws FalloSap {
        DatosSap.Empleado e = empleado(texto(p, EMPLOYEENUMBER));
        String secuencia = texto(p, SEQUENCENUMBER);
        DatosSap.Resultado r = secuencia.matches("\\d{1,9}") ? datos.resultado(e.numero(), Integer.parseInt(secuencia)) : null;
        if (r == null) {
            throw new FalloSap("NO_RESULT", "El empleado " + e.numero() + " no tiene el resultado de nómina " + secuencia);
        }
        DatosSap.Formulario f = datos.formulario(texto(p, PAYSLIPVARIANT));
        if (f == null) {
            throw new FalloSap("FORM_NOT_FOUND", "No existe el formulario " + texto(p, PAYSLIPVARIANT));
        }
        return datos.recibo(r, f);
    }

    private DatosSap.Empleado empleado(String numero) throws FalloSap {
        DatosSap.Empleado e = numero.matches("\\d{1,9}") ? datos.empleado(Integer.parseInt(numero)) : null;
        if (e == null) {
            throw new FalloSap("EMPLOYEE_NOT_FOUND", "No existe el empleado " + numero);
        }
        return e;
    }

    /** Una fecha como la manda la app ("yyyy MM dd"); vale también con otros separadores o sin ellos. */
    private static LocalDate fecha(Map<String, Element> p, String nombre) throws FalloSap {
        String cifras = texto(p, nombre).replaceAll("\\D", "");
        try {
            return LocalDate.of(Integer.parseInt(cifras.substring(0, 4)), Integer.parseInt(cifras.substring(4, 6)),
                    Integer.parseInt(cifras.substring(6)));
        } catch (RuntimeException e) {
            throw new FalloSap("INVALID_DATE", "Fecha no válida en " + nombre + ": " + texto(p, nombre));
        }
    }

    /** Texto de un parámetro sin recortar (las claves y las líneas del recibo cuentan sus espacios). */
    private static String param(Map<String, Element> p, String nombre) {
        Element e = p.get(nombre);
        return e == null ? "" : e.getTextContent();
    }

    // ---- PDF y foto ----

    /** Un PDF A4 con una línea de texto por fila; P (o NEW-PAGE) empieza página, y también una página llena. */
    static byte[] pdf(List<DatosSap.Fila> filas) {
        // The PDF here only sets each row as a line of Courier text on A4 pages, with H rows in
        // bold, and does not lay out the payslip form the way SAP does.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDFont normal = new PDType1Font(Standard14Fonts.FontName.COURIER);
            PDFont negrita = new PDType1Font(Standard14Fonts.FontName.COURIER_BOLD);
            float margen = 50, tamanyo = 10, interlinea = 13;
            float alto = PDRectangle.A4.getHeight();
            int porPagina = (int) ((alto - 2 * margen) / interlinea);
            PDPageContentStream pagina = null;
            int enPagina = 0;
            for (DatosSap.Fila f : filas) {
                boolean salto = f.tipo().equals("P") || f.texto().equals("NEW-PAGE");
                if (pagina == null || enPagina == porPagina || (salto && enPagina > 0)) {
                    if (pagina != null) {
                        pagina.close();
                    }
                    PDPage nueva = new PDPage(PDRectangle.A4);
                    doc.addPage(nueva);
                    pagina = new PDPageContentStream(doc, nueva);
                    enPagina = 0;
                }
                if (salto) {
                    continue;
                }
                PDFont fuente = f.tipo().equals("H") ? negrita : normal;
                String texto = imprimible(fuente, f.texto());
                if (!texto.isBlank()) {
                    pagina.beginText();
                    pagina.setFont(fuente, tamanyo);
                    pagina.newLineAtOffset(margen, alto - margen - tamanyo - enPagina * interlinea);
                    pagina.showText(texto);
                    pagina.endText();
                }
                enPagina++;
            }
            pagina.close();
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo hacer el PDF", e);
        }
    }

    /** El texto con los caracteres que la fuente no tiene cambiados por '?' (y el tabulador por espacios). */
    private static String imprimible(PDFont fuente, String texto) {
        StringBuilder b = new StringBuilder();
        texto.codePoints().forEach(cp -> {
            String c = cp == '\t' ? "    " : Character.toString(cp);
            try {
                fuente.encode(c);
                b.append(c);
            } catch (IllegalArgumentException | IOException e) {
                b.append('?');
            }
        });
        return b.toString();
    }

    /** Un cuadrado PNG de 48x48 de un solo color, que depende del número de empleado. */
    static byte[] png(int empleado) throws IOException {
        BufferedImage imagen = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int color = java.awt.Color.HSBtoRGB((empleado * 0.618034f) % 1f, 0.55f, 0.85f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                imagen.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", out);
        return out.toByteArray();
    }
}
