/*
 * Mirrors a web page and the files it references into a local directory, using local copies
 * younger than two days as a cache. DownloadFile reads a URL or its fresh local copy, saves new
 * data, and for html, css or js passes the text to DownloadChildren. That method picks link
 * patterns by the parent's extension and downloads each resolved link. Stylesheets and scripts
 * found in html are scanned in turn; images, and links found inside css or js, are not. Static
 * helpers read streams and map a remote URL to an existing local file URI.
 */
package com.quanevo.bfg.placeholder.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс WebsiteDownloader рекурсивно скачивает файлы сайта (html, css, js и картинки)
 * в локальную директорию, используя ранее скачанные файлы как кэш.
 */

public class WebsiteDownloader {
    private static String TAG = "ERROR_CACHE_MORE_GAMES:";

    /**
     * Copies until end of stream in 10 KB chunks and closes neither stream.
     */
    static public void  ReadBytes(InputStream input, ByteArrayOutputStream output) throws IOException {
        byte[] dataBuffer = new byte[10 * 1024];
        int bytesRead;
        while ((bytesRead = input.read(dataBuffer)) != -1) {
            output.write(dataBuffer, 0, bytesRead);
        }
    }

    /**
     * Reads the whole response body into output; errors are printed and rethrown, and the
     * connection is disconnected in every case.
     */
    static public void ReadUrl(URL url, ByteArrayOutputStream output) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            ReadBytes(new BufferedInputStream(connection.getInputStream()), output);
        } catch (Exception e) {
            System.out.println(TAG + e);
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Maps a URL to rootPath plus the URL's path and query, the same layout DownloadFile saves to.
     * It returns the file URI only if that file exists, else null; a malformed URL also gives
     * null. Example: a URL with path /a/b.css and root /cache gives the URI of /cache/a/b.css.
     */
    static public String remoteUrlToLocalUri(String remoteUrl, String rootPath) {
        try {
            URL url = new URL(remoteUrl);

            File localFile = new File(rootPath, url.getFile());
            if (!localFile.exists()) {
                return null;
            }

            return localFile.toURI().toString();
        } catch (MalformedURLException e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
            return null;
        }
    }


    WebsiteDownloader(String wwwRootDir) {
        _wwwRootDir = wwwRootDir;
    }

    /**
     * Root for every saved file; DownloadFile returns null for any path that resolves outside it.
     */
    String _wwwRootDir;

    //Находим ссылки на внешние файлы в html
    Pattern _imgLinkPattern;
    Pattern _scriptLinkPattern;
    Pattern _stylesheetLinkPattern;

    //Находим ссылки на внешние файлы в css
    Pattern _urlInCss;

    /**
     * The age is compared in whole seconds with a strict >, so a copy exactly 172800 seconds old
     * still counts as fresh.
     */
    static final long MaxCacheAgeSeconds = 60 * 60 * 24 * 2;  // 172'800 sec = 2 day

    /**
     * Matches on the end of the whole URL text with no dot, so a name ending in scss counts as
     * css, and any other ending is not scanned.
     */
    void DownloadChildren(URL parentUrl, String text) throws IOException, URISyntaxException {
        String url = parentUrl.toString();

        //в зависимости от расширения родительского файла вызываем поиск разных паттернов ссылок на дочерние файлы
        if (url.endsWith("css")) {
            //ссылки на рисунки, вызываем без рекурсии
            DownloadChildren(parentUrl, GetUrlInCss(), text, /*canBeMoreChildren*/false);
        } else if (url.endsWith("js")) {
            //ссылки на рисунки, вызываем без рекурсии
            DownloadChildren(parentUrl, GetImageLinkPattern(), text, /*canBeMoreChildren*/false);
        } else if (url.endsWith("html")) {
            //ссылки на css, вызываем с рекурсией
            DownloadChildren(parentUrl, GetStylesheetLinkPattern(), text, /*canBeMoreChildren*/ true);
            //ссылки на js, вызываем с рекурсией
            DownloadChildren(parentUrl, GetScriptLinkPattern(), text, /*canBeMoreChildren*/true);
            //ссылки на рисунки, вызываем без рекурсии
            DownloadChildren(parentUrl, GetImageLinkPattern(), text, /*canBeMoreChildren*/false);
        }
    }

    // canBeMoreChildren -показывает нужно ли далее вызывать DownloadChildren для каждого дочернего
    void DownloadChildren(URL parentUrl, Pattern pattern, String text, boolean canBeMoreChildren) throws IOException, URISyntaxException {
        // group(1) of each pattern is the link, resolved against the parent URL so that relative
        // links land beside the parent. Links that fail to resolve or convert to a URL are
        // skipped.
        Matcher imgLinkFinder = pattern.matcher(text);
        while (imgLinkFinder.find()) {
            URL imageUrl; //ссылка на рисунок по регулярке
            try {
                imageUrl = parentUrl.toURI().resolve(imgLinkFinder.group(1)).toURL();
            } catch (Exception e) {
                continue;
            }

            // A failed download is printed and the loop goes on to the next link, but a
            // URISyntaxException from a deeper level still propagates.
            try {
                DownloadFile(imageUrl, canBeMoreChildren);
            } catch (IOException e) {
                System.out.println(TAG + e); //файл не скачан, его прежняя копия остается
            }
        }
    }

    /**
     * Метод возвращает полный путь до загруженного файла.
     *
     * @param url           Адрес файла
     * @param canBeChildren true, если нужно искать рекурсивно
     * @return путь до локального файла
     * @throws URISyntaxException
     */
    String DownloadFile(URL url, boolean canBeChildren) throws IOException, URISyntaxException {
        //нычитываем содержимое в byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean isFresh = false; //данные взяты из свежего файла, его не переписываем

        //определяем параметры выходного файла
        File localFile = new File(_wwwRootDir, url.getFile());//файл, куда сохраняем данные
        //файл вне корневой директории не сохраняем
        if (!localFile.getCanonicalPath().startsWith(new File(_wwwRootDir).getCanonicalPath() + File.separator)) {
            return null;
        }
        //файл не существует
        if (!localFile.exists()) {
            // Parent directories are created before the read, so the write below can open the
            // file.
            new File(localFile.getParent()).mkdirs(); //создать путь
            ReadUrl(url, baos);
        } else {
            //файл существует но "не первой свежести"
            if (((new Date().getTime() - localFile.lastModified()) / 1000) > MaxCacheAgeSeconds) {
                ReadUrl(url, baos);
            }
            //файл уже есть и он свежий
            else {
                isFresh = true;
                //считываем из файла
                try (FileInputStream fis = new FileInputStream(localFile)) {
                    ReadBytes(fis, baos);
                }
            }
        }
        //записываем в файл полученные данные
        if (!isFresh) {
            // Only freshly downloaded data is written; this also resets lastModified, which
            // restarts the cache age.
            try (FileOutputStream fos = new FileOutputStream(localFile)) {
                baos.writeTo(fos);
            }
        }

        // Children are scanned from the downloaded or cached bytes, decoded as UTF-8.
        if (canBeChildren) {
            DownloadChildren(url, baos.toString(StandardCharsets.UTF_8.name()));
        }

        return localFile.toString();
    }


    /**
     * Matches img tags with a double-quoted src anywhere in the tag; single-quoted or unquoted src
     * is not found. The same pattern is used on js text.
     */
    Pattern GetImageLinkPattern() {
        if (_imgLinkPattern == null) {
            //Pattern imgLinkPattern - это ссылуи на картинки в html
            _imgLinkPattern = Pattern.compile("<img[^>]*\\s+src\\s*=\\s*\"(.+?)\"");
        }
        return _imgLinkPattern;
    }
    /**
     * Matches only when src is the first attribute right after <script.
     */
    Pattern GetScriptLinkPattern() {
        if (_scriptLinkPattern == null) {
            //Pattern imgLinkPattern - это ссылуи на js в html
            _scriptLinkPattern = Pattern.compile("<script\\s+src\\s*=\\s*\"(.+?)\"");
        }
        return _scriptLinkPattern;
    }
    /**
     * Needs rel="stylesheet" directly before href, in that order, with double quotes.
     */
    Pattern GetStylesheetLinkPattern() {
        if (_stylesheetLinkPattern == null) {
            //Pattern imgLinkPattern - это ссылуи на css в html
            _stylesheetLinkPattern = Pattern.compile("<link\\s+rel\\s*=\\s*\"stylesheet\"\\s+href\\s*=\\s*\"(.+?)\"");
        }
        return _stylesheetLinkPattern;
    }

    /**
     * Quotes inside url(...) are optional and left out of group(1); for example url('img/a.png')
     * gives img/a.png.
     */
    Pattern GetUrlInCss() {
        if (_urlInCss == null) {
           // urlInCss - это ссылуи на картинки и подобное обрамленное словом url в css.
            _urlInCss = Pattern.compile("url\\s*\\(\\s*['\"]?(.+?)['\"]?\\s*\\)");
        }
       return _urlInCss;
   }
}
