// Stand-in for the app's backends (stub server for tests and local runs, not the real product):
// the small book catalog and the real files it builds in code (EPUB, PDF, cover and chart images).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Catalog {

    /** One catalog book; format is "epub" or "pdf", price 0 means free. */
    record Book(String isbn, long productId, String title, List<String> authors, String publisher, String year,
                double price, String format, int color, String synopsis, List<String> chapters) {

        boolean free() {
            return price == 0;
        }

        boolean pdf() {
            return "pdf".equals(format);
        }

        String priceText() {
            return String.format(Locale.ROOT, "%.2f", price);
        }

        String author() {
            return String.join(", ", authors);
        }

        String paragraph(int chapter) {
            return "Capítulo " + (chapter + 1) + " de " + title + ". " + synopsis;
        }
    }

    static final List<Book> BOOKS = List.of(
            new Book("9788400000011", 1001, "La casa del faro", List.of("Marta Ibarra"), "Ediciones Marea", "2019", 0,
                    "epub", 0x2E6B8F, "Una farera guarda las cartas de los barcos que nunca llegaron a puerto.",
                    List.of("La llegada", "Las cartas", "La tormenta")),
            new Book("9788400000028", 1002, "Cartas desde el norte", List.of("Jon Arriaga", "Lucía Peña"), "Norte Libros",
                    "2021", 9.99, "epub", 0x8F2E4A, "Dos hermanos se escriben durante un invierno sin fin.",
                    List.of("Primera carta", "Segunda carta")),
            new Book("9788400000035", 1003, "Manual breve de astronomía", List.of("Elena Soto"), "Ciencia Clara", "2018", 0,
                    "pdf", 0x1F3A5C, "Las constelaciones, las fases de la luna y cómo mirar el cielo sin telescopio.",
                    List.of("El cielo de noche", "La luna")),
            new Book("9788400000042", 1004, "El jardín de las horas", List.of("Pablo Ruiz"), "Ediciones Marea", "2022", 14.95,
                    "pdf", 0x4F7A2B, "Un relojero cultiva flores que se abren a una hora exacta del día.",
                    List.of("Amanecer", "Mediodía", "Ocaso")));

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    static Book find(String isbn) {
        return BOOKS.stream().filter(b -> b.isbn().equals(isbn)).findFirst().orElse(null);
    }

    static Book byProductId(long productId) {
        return BOOKS.stream().filter(b -> b.productId() == productId).findFirst().orElse(null);
    }

    /** The book's file: the EPUB for an epub book, the PDF for a pdf book (built once). */
    byte[] file(Book book) {
        return files.computeIfAbsent(book.isbn(), k -> book.pdf() ? pdf(book) : epub(book));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- EPUB 3 ----

    static byte[] epub(Book b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int i = 0; i < b.chapters().size(); i++) {
                String file = "chapter" + (i + 1) + ".xhtml", title = esc(b.chapters().get(i));
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(file)
                        .append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                nav.append("<li><a href=\"").append(file).append("\">").append(title).append("</a></li>");
                put(zip, "OEBPS/" + file, xhtml(title, "<h1>" + title + "</h1><p>" + esc(b.paragraph(i)) + "</p>"));
            }
            StringBuilder creators = new StringBuilder();
            for (String a : b.authors()) {
                creators.append("<dc:creator>").append(esc(a)).append("</dc:creator>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bookid\">urn:isbn:"
                    + b.isbn() + "</dc:identifier><dc:title>" + esc(b.title()) + "</dc:title>" + creators
                    + "<dc:publisher>" + esc(b.publisher()) + "</dc:publisher><dc:language>es</dc:language>"
                    + "<meta property=\"dcterms:modified\">" + b.year() + "-01-01T00:00:00Z</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + manifest + "</manifest><spine>" + spine + "</spine></package>");
            put(zip, "OEBPS/nav.xhtml", xhtml(esc(b.title()), "<nav epub:type=\"toc\" id=\"toc\"><h1>Índice</h1><ol>"
                    + nav + "</ol></nav>"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"es\"><head><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // ---- PDF 1.4: one page per chapter, Helvetica in WinAnsi ----

    static byte[] pdf(Book b) {
        int pages = b.chapters().size();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder("BT /F1 20 Tf 72 720 Td (" + pdfText(b.chapters().get(i))
                    + ") Tj /F1 11 Tf 15 TL 0 -30 Td");
            for (String line : wrap(b.paragraph(i), 80)) {
                text.append(" (").append(pdfText(line)).append(") Tj T*");
            }
            text.append(" ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> "
                    + "/Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text
                    + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info << /Title (")
                .append(pdfText(b.title())).append(") >> >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // One char per byte (ISO-8859-1), so the string offsets above are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + word.length() >= width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    // ---- images ----

    /** A cover: the book's colour with a light title band and a stripe per chapter. */
    static byte[] cover(Book b, int width, String format) {
        int height = width * 3 / 2;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(b.color()));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xF2EEE3));
        g.fillRect(width / 10, height / 6, width * 8 / 10, height / 5);
        for (int i = 0; i < b.chapters().size(); i++) {
            g.fillRect(width / 10, height / 2 + i * height / 12, width * (8 - 2 * i) / 10, height / 24 + 1);
        }
        g.dispose();
        return encode(img, format);
    }

    /** A bar chart of the values (each bar scaled to the largest). */
    static byte[] chart(int[] values) {
        int width = 320, height = 160, max = 1;
        for (int v : values) {
            max = Math.max(max, v);
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x2E6B8F));
        int bar = width / Math.max(1, values.length);
        for (int i = 0; i < values.length; i++) {
            int h = (height - 10) * values[i] / max;
            g.fillRect(i * bar + 2, height - h, bar - 4, h);
        }
        g.dispose();
        return encode(img, "png");
    }

    private static byte[] encode(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
