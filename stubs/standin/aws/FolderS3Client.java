/*
 * STAND-IN, not AWS code: a small working replacement for the Amazon S3 bucket (a server that
 * can't be had here). It is an AmazonS3 client of the AWS Android SDK whose calls that the SDK's
 * TransferUtility and the app make (put, get with range, list, metadata, copy, delete and the
 * multipart upload calls) store the objects as plain files in a folder on this machine,
 * <folder>/<bucket>/<key>. The folder is a setting (see AppHelper.getTransferUtility).
 */
package standin.aws;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.Headers;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Maps each bucket and key to a file under root and builds the SDK's result objects from those
 * files. Every write goes through store, which fills a hidden temporary file beside the target,
 * renames it over the target and returns the content's hex MD5 as the ETag. Multipart parts are
 * kept the same way until completion joins them into one object.
 */
public class FolderS3Client extends AmazonS3Client {

    private final File root;

    public FolderS3Client(File root) {
        super(new AnonymousAWSCredentials());
        this.root = root;
        root.mkdirs();
    }

    private File objectFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    private static AmazonS3Exception notFound(String key) {
        AmazonS3Exception e = new AmazonS3Exception("The specified key does not exist: " + key);
        e.setStatusCode(404);
        e.setErrorCode("NoSuchKey");
        e.setServiceName("Amazon S3");
        return e;
    }

    private static AmazonS3Exception ioError(IOException cause) {
        AmazonS3Exception e = new AmazonS3Exception("Storage error: " + cause.getMessage(), cause);
        e.setStatusCode(500);
        e.setErrorCode("InternalError");
        return e;
    }

    /** Copies the stream into target through a temporary file, so a reader never sees half an object. */
    private static String store(InputStream in, long limit, File target) throws IOException {
        target.getParentFile().mkdirs();
        File tmp = new File(target.getParentFile(), "." + target.getName() + "." + UUID.randomUUID() + ".part");
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IOException(e);
        }
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            long left = limit < 0 ? Long.MAX_VALUE : limit;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                md5.update(buf, 0, n);
                left -= n;
            }
        }
        if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static ObjectMetadata metadataOf(File f) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(f.length());
        metadata.setLastModified(new Date(f.lastModified()));
        metadata.setContentType("application/octet-stream");
        return metadata;
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) {
        File target = objectFile(request.getBucketName(), request.getKey());
        try (InputStream in = request.getFile() != null
                ? new FileInputStream(request.getFile()) : request.getInputStream()) {
            PutObjectResult result = new PutObjectResult();
            result.setETag(store(in, -1, target));
            return result;
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public S3Object getObject(GetObjectRequest request) {
        File f = objectFile(request.getBucketName(), request.getKey());
        if (!f.isFile()) {
            throw notFound(request.getKey());
        }
        try {
            long total = f.length();
            long start = 0;
            long end = total - 1;
            long[] range = request.getRange();
            ObjectMetadata metadata = metadataOf(f);
            if (range != null) {
                start = range[0];
                // A start past the last byte gives an empty body here, where S3 answers 416
                // InvalidRange. An end at or past the last byte is cut to the last byte, so a
                // 10-byte object asked for 4-20 returns bytes 4-9, six bytes.
                if (range.length > 1 && range[1] >= 0 && range[1] < end) {
                    end = range[1];
                }
                metadata.setHeader(Headers.CONTENT_RANGE, "bytes " + start + "-" + end + "/" + total);
            }
            long length = Math.max(0, end - start + 1);
            metadata.setContentLength(length);
            byte[] data = new byte[(int) length];
            try (FileInputStream in = new FileInputStream(f)) {
                in.skip(start);
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            }
            S3Object object = new S3Object();
            object.setBucketName(request.getBucketName());
            object.setKey(request.getKey());
            object.setObjectMetadata(metadata);
            object.setObjectContent(new ByteArrayInputStream(data));
            return object;
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public ObjectMetadata getObjectMetadata(GetObjectMetadataRequest request) {
        File f = objectFile(request.getBucketName(), request.getKey());
        if (!f.isFile()) {
            throw notFound(request.getKey());
        }
        return metadataOf(f);
    }

    @Override
    public ObjectListing listObjects(ListObjectsRequest request) {
        File bucketDir = new File(root, request.getBucketName());
        String prefix = request.getPrefix() == null ? "" : request.getPrefix();
        List<String> keys = new ArrayList<>();
        // All matching keys come back sorted in one listing, and the request's delimiter, marker
        // and max-keys are ignored, whereas S3 returns at most 1000 keys per page.
        collectKeys(bucketDir, "", keys);
        Collections.sort(keys);
        ObjectListing listing = new ObjectListing();
        listing.setBucketName(request.getBucketName());
        listing.setPrefix(request.getPrefix());
        for (String key : keys) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            File f = objectFile(request.getBucketName(), key);
            S3ObjectSummary summary = new S3ObjectSummary();
            summary.setBucketName(request.getBucketName());
            summary.setKey(key);
            summary.setSize(f.length());
            summary.setLastModified(new Date(f.lastModified()));
            listing.getObjectSummaries().add(summary);
        }
        return listing;
    }

    private static void collectKeys(File dir, String path, List<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Skipping dot-names hides the temporary files and the .uploads folder. It also hides
            // any object whose key has a segment starting with a dot, which S3 would list.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collectKeys(f, path + f.getName() + "/", keys);
            } else {
                keys.add(path + f.getName());
            }
        }
    }

    @Override
    public CopyObjectResult copyObject(CopyObjectRequest request) {
        File from = objectFile(request.getSourceBucketName(), request.getSourceKey());
        if (!from.isFile()) {
            throw notFound(request.getSourceKey());
        }
        File to = objectFile(request.getDestinationBucketName(), request.getDestinationKey());
        try (InputStream in = new FileInputStream(from)) {
            CopyObjectResult result = new CopyObjectResult();
            result.setETag(store(in, -1, to));
            result.setLastModifiedDate(new Date(to.lastModified()));
            return result;
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public void deleteObject(DeleteObjectRequest request) {
        objectFile(request.getBucketName(), request.getKey()).delete();
    }

    // Multipart upload, used by TransferUtility for files over its part size: the parts wait in
    // <folder>/.uploads/<upload id>/ until the upload is completed or aborted.

    private File uploadDir(String uploadId) {
        return new File(new File(root, ".uploads"), uploadId);
    }

    @Override
    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        String uploadId = UUID.randomUUID().toString();
        uploadDir(uploadId).mkdirs();
        InitiateMultipartUploadResult result = new InitiateMultipartUploadResult();
        result.setBucketName(request.getBucketName());
        result.setKey(request.getKey());
        result.setUploadId(uploadId);
        return result;
    }

    @Override
    public UploadPartResult uploadPart(UploadPartRequest request) {
        File dir = uploadDir(request.getUploadId());
        if (!dir.isDirectory()) {
            // An unknown upload id gives NoSuchKey here, where S3 gives NoSuchUpload.
            throw notFound(request.getUploadId());
        }
        File part = new File(dir, String.valueOf(request.getPartNumber()));
        try {
            String etag;
            if (request.getFile() != null) {
                try (FileInputStream in = new FileInputStream(request.getFile())) {
                    in.skip(request.getFileOffset());
                    etag = store(in, request.getPartSize(), part);
                }
            } else {
                etag = store(request.getInputStream(), request.getPartSize(), part);
            }
            UploadPartResult result = new UploadPartResult();
            result.setPartNumber(request.getPartNumber());
            result.setETag(etag);
            return result;
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) {
        File dir = uploadDir(request.getUploadId());
        List<PartETag> parts = new ArrayList<>(request.getPartETags());
        // The part ETags in the request are never compared with the stored parts, and the object's
        // ETag is the MD5 of the joined content. S3 checks the ETags and gives a multipart object
        // the MD5 of its part MD5s plus a dash and the part count.
        Collections.sort(parts, (a, b) -> a.getPartNumber() - b.getPartNumber());
        File joined = new File(dir, "joined");
        try {
            try (OutputStream out = new FileOutputStream(joined)) {
                byte[] buf = new byte[8192];
                for (PartETag p : parts) {
                    try (InputStream in = new FileInputStream(new File(dir, String.valueOf(p.getPartNumber())))) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            File target = objectFile(request.getBucketName(), request.getKey());
            String etag;
            try (InputStream in = new FileInputStream(joined)) {
                etag = store(in, -1, target);
            }
            deleteUpload(dir);
            CompleteMultipartUploadResult result = new CompleteMultipartUploadResult();
            result.setBucketName(request.getBucketName());
            result.setKey(request.getKey());
            result.setETag(etag);
            return result;
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public void abortMultipartUpload(AbortMultipartUploadRequest request) {
        deleteUpload(uploadDir(request.getUploadId()));
    }

    private static void deleteUpload(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
